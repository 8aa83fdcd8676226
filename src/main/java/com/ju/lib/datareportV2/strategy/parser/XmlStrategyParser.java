/*
 * Turns a strategy server reply into a StrategyResponse in two passes. parse reads the outer XML,
 * checks its resultCode and takes the hex text of policyContent. It runs that text through the
 * AES, Base64 and Gzip decorators and hands the resulting bytes to parseContent, which reads the
 * inner XML into the response fields. Every failure along the way becomes a response from
 * createFailStrategyResponse rather than an exception. The small lookup helpers turn missing tags
 * into empty strings, -1 or null, so absent fields do not stop the build.
 */
package com.ju.lib.datareportV2.strategy.parser;

import android.text.TextUtils;

import com.ju.lib.datareportV2.converter.HexStrToBytesConverter;
import com.ju.lib.datareportV2.decorate.Base64Decoder;
import com.ju.lib.datareportV2.decorate.DecoratorAssemblyLine;
import com.ju.lib.datareportV2.decorate.GzipDecompressor;
import com.ju.lib.datareportV2.decorate.StrategyAesDecoder;
import com.ju.lib.datareportV2.strategy.response.DotExcTag;
import com.ju.lib.datareportV2.strategy.response.StrategyConstants;
import com.ju.lib.datareportV2.strategy.response.StrategyResponse;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 功能说明: 回传搜集功能-策略请求-xml方式解析器
 *        Data Collection-Policy Request-XML Parser
 */

public class XmlStrategyParser implements IStrategyParser {
    // 日志标识
    private final static String TAG = "XmlStrategyParser";
    /**
     * xml中的节点-resultCode
     */
    private static final String RESULT_CODE = "resultCode";
    /**
     * xml中的节点-errorCode
     */
    private static final String ERROR_CODE = "errorCode";

    @Override
    public int getParseType() {
        // Type 0 marks XML, matching the code listed in IStrategyParser.
        return 0;
    }

    /**
     * Every outer failure returns a response with RESULT_FAIL and one error code: APP_KEY_ERROR,
     * RESPONSE_NET_ERROR, NO_POLICY or the server's own errorCode text.
     */
    public StrategyResponse parse(String appKey, InputStream inputStream) {
        // If LogReportUtils.throwIllegalArgumentException returns instead of throwing, the caller
        // still receives a failure response carrying APP_KEY_ERROR.
        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.throwIllegalArgumentException(TAG, "appKey is required!");
            return createFailStrategyResponse(appKey, StrategyConstants.RESULT_FAIL, StrategyConstants.APP_KEY_ERROR);
        }

        // A null stream gets the same RESPONSE_NET_ERROR code as a parse exception.
        if (inputStream == null) {
            return createFailStrategyResponse(appKey, StrategyConstants.RESULT_FAIL, StrategyConstants.RESPONSE_NET_ERROR);
        }
        try {
            // A fresh factory and builder are created on each call, so the parser keeps no DOM
            // state between calls.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            Element element = doc.getDocumentElement();

            /************************* parse the plaintext ***********************************/
            int resultCode = getNodeValueInt(element, RESULT_CODE);
            // A missing or non-numeric resultCode has already been read as -1 by getNodeValueInt
            // before this comparison. The errorCode text is passed on as it is, or as an empty
            // string when the tag is absent.
            if (resultCode != StrategyConstants.RESULT_SUCCESS) {
                LogReportUtils.w(TAG, "parse() -> resultCode =", resultCode);
                //对外错误码的处理错误处理
                return createFailStrategyResponse(appKey, StrategyConstants.RESULT_FAIL, getNodeValueString(element, ERROR_CODE));
            }

            /*********************************策略响应内容*******************************************/
            //获取policyContent的值（加密压缩）
            //Get the value of policyContent（encrypt,compress）
            String policyContent = getNodeValueString(element, "policyContent");
            // getNodeValueString returns an empty string for a missing or childless policyContent
            // tag, so both cases report NO_POLICY.
            if (NullUtils.isEmpty(policyContent)) {
                return createFailStrategyResponse(appKey, StrategyConstants.RESULT_FAIL, StrategyConstants.NO_POLICY);
            }

            //对policyContent进行解压缩+解密
            //Decompression and decryption of policyContent
            byte[] ciphertextBytes = HexStrToBytesConverter.create(policyContent).convert();
            // The decorators are registered in the order AES decoder, Base64 decoder, Gzip
            // decompressor. The bytes that come out are parsed by parseContent as a second XML
            // document.
            byte[] decompressedCipherBytes = new DecoratorAssemblyLine<byte[]>()
                    .addDecorator(StrategyAesDecoder.class)
                    .addDecorator(Base64Decoder.class)
                    .addDecorator(GzipDecompressor.class)
                    .decorate(ciphertextBytes);
            return parseContent(appKey, new ByteArrayInputStream(decompressedCipherBytes));
        } catch (Exception e) {
			// Any failure in the outer XML parse, the hex conversion or the decoding lands here.
			// The exception's class name is logged, the exception is handed to
			// LogReportUtils.printException, and the caller sees RESPONSE_NET_ERROR.
			LogReportUtils.e(TAG, "parse() Exception -> " + e.getClass().getName());
			LogReportUtils.printException(TAG, e);
            return createFailStrategyResponse(appKey, StrategyConstants.RESULT_FAIL, StrategyConstants.RESPONSE_NET_ERROR);
        }
    }

    /**
     * 对服务器返回的策略内容进行二次解析
     *
     * @param appKey 应用的appKey
     * @param inputStream 文件输入流
     * @return 有效的回传大数据策略回复
     */
    private StrategyResponse parseContent(String appKey, InputStream inputStream) {
        try {
            // The decoded content is parsed with its own factory and builder, apart from the outer
            // document.
            DocumentBuilderFactory factoryContent = DocumentBuilderFactory.newInstance();
            DocumentBuilder builderContent = factoryContent.newDocumentBuilder();
            Document domContent = builderContent.parse(inputStream);
            Element elementContent = domContent.getDocumentElement();

            int resultCode = getNodeValueInt(elementContent, RESULT_CODE);
            LogReportUtils.i(TAG, "parseContent() -> resultCode = " + resultCode);

            //此处只判断是否为非法状态，正常成功状态在此没有处理，仅为非法状态则不进行回传
            //Here, only the illegal state is judged whether it is a normal state or not, but only the illegal
            //state is not reported.
            if (resultCode != StrategyConstants.RESULT_SUCCESS) {
                // Unlike the outer failure, the inner resultCode itself is returned as the result
                // code, so an inner code of 5, for example, comes back as 5 rather than
                // RESULT_FAIL.
                return createFailStrategyResponse(appKey, resultCode, StrategyConstants.RESPONSE_NET_ERROR);
            }

            // uploadEnable is always 1 on this path, and only a successful inner resultCode
            // reaches it.
            final int uploadValue = 1;
            LogReportUtils.i(TAG, "parseContent() -> uploadValue = " + uploadValue);
            // Each int field comes from getNodeValueInt, so an absent or non-numeric tag becomes
            // -1. Each string field becomes an empty string when absent. The DOM lookup matches
            // tag names case-sensitively, so lowercase forms such as serduration and excfileSize
            // must appear exactly so in the content. The lookup searches all descendants and takes
            // the first match in document order.
            final StrategyResponse strategyResponse = new StrategyResponse.Builder()
                    .appKey(appKey)
                    // 是否需要返回后续属性
                    .uploadEnable(uploadValue)
                    // 状态码
                    .resultCode(resultCode)
                    // 网络类型
                    .netType(getNodeValueInt(elementContent, "netType"))
                    // 策略流水号
                    .policySeq(getNodeValueInt(elementContent, "policySeq"))
                    // 加密类型
                    .encrypt(getNodeValueInt(elementContent, "encrypt"))
                    // 压缩类型
                    .compress(getNodeValueInt(elementContent, "compress"))
                    // 服务事件开关
                    .serStatus(getNodeValueInt(elementContent, "serStatus"))
                    // 服务事件上传频率
                    .serDuration(getNodeValueInt(elementContent, "serduration"))
                    // 服务事件上传文件最大值
                    .serFileSize(getNodeValueInt(elementContent, "serfileSize"))
                    // 服务事件上传服务器地址
                    .serAddress(getNodeValueString(elementContent, "serAddress"))
                    // 异常事件开关
                    .excStatus(getNodeValueInt(elementContent, "excStatus"))
                    // 异常事件上传频率
                    .excDuration(getNodeValueInt(elementContent, "excduration"))
                    // 异常事件上传文件最大值
                    .excFileSize(getNodeValueInt(elementContent, "excfileSize"))
                    // 异常事件上传服务器地址
                    .excAddress(getNodeValueString(elementContent, "excAddress"))
                    // 点击事件开关
                    .dotStatus(getNodeValueInt(elementContent, "dotStatus"))
                    // 点击事件上传频率
                    .dotDuration(getNodeValueInt(elementContent, "dotduration"))
                    // 点击事件上传文件最大值
                    .dotFileSize(getNodeValueInt(elementContent, "dotfileSize"))
                    // 点击事件上传服务器地址
                    .dotAddress(getNodeValueString(elementContent, "dotAddress"))
                    // 心跳事件开关
                    .heaStatus(getNodeValueInt(elementContent, "heaStatus"))
                    // 心跳事件上传频率
                    .heaDuration(getNodeValueInt(elementContent, "headuration"))
                    // 心跳事件上传文件最大值
                    .heaFileSize(getNodeValueInt(elementContent, "heafileSize"))
                    // 心跳事件上传文件是否加密
                    .heaIsEncrypt(getNodeValueInt(elementContent, "heaIsEncrypt"))
                    // 心跳事件上传服务器地址
                    .heaAddress(getNodeValueString(elementContent, "heaAddress"))
                    // 点击事件的单个标签ID
                    .dotExcTagList(parseDotExcTags(elementContent))
                    // 第二次回传请求的扩展参数
                    .extMaps(parseExtMaps(elementContent))
                    .build();
            LogReportUtils.writeLog(TAG, "parseContent() success -> strategyResponse=", strategyResponse);
            return strategyResponse;
        } catch (Exception e) {
            // Any failure while reading the inner content is logged and reported as RESULT_FAIL
            // with RESPONSE_NET_ERROR, the same pair the outer parse uses on exceptions.
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "parseContent() exception", "->", e);
            return createFailStrategyResponse(appKey, StrategyConstants.RESULT_FAIL, StrategyConstants.RESPONSE_NET_ERROR);
        }
    }

    /**
     * Failure responses set only appKey, resultCode and errorCode; every other field keeps
     * whatever default StrategyResponse.Builder gives it.
     */
    private StrategyResponse createFailStrategyResponse(String appKey, int resultCode, final String errorCode) {
        return new StrategyResponse.Builder()
                .appKey(appKey)
                .resultCode(resultCode)
                .errorCode(errorCode)
                .build();
    }

    /**
     * 获取异常点击标签列表
     *
     * @param elementContent 文件内容封装对象
     * @return 异常点击标签列表
     */
    private Set<DotExcTag> parseDotExcTags(Element elementContent) {
        // Takes the children of the first dotExcTagList element. These include whitespace text
        // nodes between tags as well as the tag elements.
        final NodeList dotExcTagsNodeList = getNodeList(elementContent, "dotExcTagList");
        // A missing or childless list yields null rather than an empty set.
        if (dotExcTagsNodeList == null || dotExcTagsNodeList.getLength() == 0) {
            LogReportUtils.w(TAG, "dotExcTagList is empty!");
            // 为空，直接返回
            return null;
        }
        // The capacity is the raw child count, text nodes included, so it can exceed the number of
        // tags kept.
        Set<DotExcTag> dotExcTagSet = new HashSet<>(dotExcTagsNodeList.getLength());
        int len = dotExcTagsNodeList.getLength();
        for (int i = 0; i < len; i++) {
            // getItem returns null for text nodes. getNodeValueInt then reads -1 through the null
            // guard in getNodeValueString, so such entries drop out at the status check below.
            final Element item = getItem(dotExcTagsNodeList, i);
            int eventStatus = getNodeValueInt(item, "eventStatus");
            // Only entries whose eventStatus is exactly 1 are kept. For example, children with
            // statuses 1, 0 and a missing tag yield a set of one DotExcTag.
            if (eventStatus == 1) {
                String eventCode = getNodeValueString(item, "eventCode");
                dotExcTagSet.add(new DotExcTag(eventCode, eventStatus));
            }
        }
        return dotExcTagSet;
    }

    /**
     * 根据标签，获取int值
     *
     * @param elementContent config文件的element对象
     * @param key            标签名
     * @return 标签对应的int
     */
    private int getNodeValueInt(Element elementContent, final String key) {
        // Empty text and missing tags both give -1, as does text that Integer.parseInt rejects,
        // such as 12a. The text 12 gives 12.
        final String nodeValueString = getNodeValueString(elementContent, key);
        if (NullUtils.isEmpty(nodeValueString)) {
            return -1;
        }
        int value = -1;
        try {
            value = Integer.parseInt(nodeValueString);
        } catch (NumberFormatException e) {
            LogReportUtils.e(TAG, "getNodeValueInt() exception -> key = " + key);
        }
        return value;
    }

    /**
     * 根据标签，获取long值
     *
     * @param elementContent config文件的element对象
     * @param key            标签名
     * @return 标签对应的long
     */
    private long getNodeValueLong(Element elementContent, final String key) {
        final String nodeValueString = getNodeValueString(elementContent, key);
        return nodeValueString != null ? Long.parseLong(nodeValueString) : 0L;
    }

    /**
     * 根据标签，获取string值
     *
     * @param elementContent config文件的element对象
     * @param key            标签名
     * @return 标签对应的string
     */
    private String getNodeValueString(Element elementContent, final String key) {
        // Each guard below returns an empty string rather than null, which getNodeValueInt then
        // turns into -1.
        if (elementContent == null) {
            LogReportUtils.w(TAG, "getNodeValueString() error key = " + key);
            // 遵循规则：避免数据访问上出现空
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            LogReportUtils.w(TAG, "getNodeValueString() error -> empty key");
            return "";
        }
        // getNode finds the first descendant with this tag name at any depth, not only a direct
        // child.
        final Element
                element = getNode(elementContent, key);
        if (element == null) {
            LogReportUtils.w(TAG, "getNodeValueString() unidentified key = " + key);
            return "";
        }

        //firstChild（第一个子元素）
        Node firstChild = element.getFirstChild();
        // Only the first child's value is read: for <serAddress>abc</serAddress> that is the text
        // abc. An element written as <serAddress/> has no child and gives an empty string.
        if (firstChild == null) {
            // 遵循规则：避免数据访问上出现空
            LogReportUtils.w(TAG, "getNodeValueString() firstNode is null!");
            return "";
        }
        //获取Node中的值
        return firstChild.getNodeValue();
    }

    /**
     * 根据标签获取文件对象
     *
     * @param elementContent config文件的element对象
     * @param key            标签名
     * @return 标签对应的第一个item
     */
    private Element getNode(Element elementContent, final String key) {
        // getElementsByTagName searches the whole subtree and yields only Element nodes, so
        // item(0) is the first match in document order and the cast below holds. item(0) is null
        // when nothing matches.
        final Node node = elementContent.getElementsByTagName(key).item(0);
        if (node == null) {
            LogReportUtils.i(TAG, "getNode() unidentified key = " + key);
            return null;
        }
        return (Element) node;
    }

    /**
     * 根据标签，获取NodeList
     *
     * @param elementContent config文件的element对象
     * @param key            标签名
     * @return 标签对应的NodeList
     */
    private NodeList getNodeList(Element elementContent, final String key) {
        // This is the same first-match lookup as getNode, but it returns that element's direct
        // children, or null when the tag is absent.
        final Node node = elementContent.getElementsByTagName(key).item(0);
        if (node == null) {
            LogReportUtils.i(TAG, "unless: " + key);
            return null;
        }
        return node.getChildNodes();
    }

    /**
     * 根据索引，获取子节点
     *
     * @param nodeList 子节点列表
     * @param index    索引
     * @return 索引对应的item，非元素节点（如标签间的空白文本）为null
     */
    private Element getItem(final NodeList nodeList, int index) {
        // NodeList.item returns null for an index out of range. Non-element children, such as
        // whitespace text, are also mapped to null, so callers skip null results.
        final Node node = nodeList.item(index);
        return node instanceof Element ? (Element) node : null;
    }

    /**
     * 解析策略内容中的扩展参数（map）
     *
     * @param elementContent 文件内容的封装对象
     * @return map
     */
    private Map<String, String> parseExtMaps(Element elementContent) {
        // Without a paramsTagList the result is Collections.emptyMap(), which cannot be modified.
        // Otherwise it is a new HashMap keyed by each child element's tag name.
        final Element paramsTagListNode = getNode(elementContent, "paramsTagList");
        Map<String, String> map = Collections.emptyMap();
        if (paramsTagListNode != null) {
            NodeList nodes = paramsTagListNode.getChildNodes();
            int len = nodes.getLength();
            map = new HashMap<>(len);
            for (int i = 0; i < len; i++) {
                //此对象paramName
                Element element = getItem(nodes, i);
                // Text nodes between tags come back null from getItem and are skipped.
                if (element == null) {
                    continue;
                }
                //由于当前此值为空
                if (element.getChildNodes().getLength() == 0) {
                    // A childless element such as <k2/> maps to an empty string.
                    map.put(element.getNodeName(), "");
                } else {
                    // Otherwise the first child's value is stored, so <k1>v</k1> gives k1=v. When
                    // two children share a tag name, the later one overwrites the earlier in the
                    // map.
                    map.put(element.getNodeName(), element.getChildNodes().item(0).getNodeValue());
                }
            }
        }
        return map;
    }
}
