/*
 * Describes a parameter error for the error log, with values gathered through a fluent Builder and
 * copied once at build. isOK requires appKey, builderClassName and errorMsg; eventCode, actualVal
 * and the stack trace may be missing. AbsLogInfo.collectErrorParamsMsg checks it and logs its
 * toString.
 */
package com.ju.lib.datareportV2.loginfo;

import com.ju.lib.datareportV2.strategy.request.IAppKey;
import com.ju.lib.datareportV2.util.SystemUtils;
import com.ju.lib.datareportV2.utils.NullUtils;

public class ErrorLogInfo implements IAppKey, IDataCheck {

    /**
     * Cap on how many stack lines the Builder keeps.
     */
    private static final int MAX_STACK_SIZE = 10;

    private String appKey;
    private String eventCode;
    private String actualVal;

    private String errorMsg;
    private String stackTrace;

    private String builderClassName;

    /**
     * Copies the builder's fields, so setting the builder again after build leaves this instance
     * unchanged.
     */
    private ErrorLogInfo(Builder builder) {
        this.appKey = builder.appKey;
        this.eventCode = builder.eventCode;
        this.actualVal = builder.actualVal;
        this.errorMsg = builder.errorMsg;
        this.builderClassName = builder.builderClassName;
        this.stackTrace = builder.stackTrace;
    }

    @Override
    public boolean isOK() {

        // All three fields must be non-empty; eventCode and actualVal are not checked.
        return !NullUtils.isAnyEmpty(this.appKey,
                this.builderClassName,
                this.errorMsg);
    }

    @Override
    public String getAppKey() {
        return this.appKey;
    }

    public String getStackTrace() {
        return this.stackTrace;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ErrorLogInfo{")
                .append("appKey = ")
                .append(this.appKey)

                .append(", eventCode = ")
                .append(this.eventCode)

                .append(", actualVal = ")
                .append(this.actualVal)

                .append(", errorMsg = ")
                .append(this.errorMsg)

                .append(", stackTrace = ")
                .append(this.stackTrace)

                .append(", builderClassName = ")
                .append(this.builderClassName)

                .append('}');

        return sb.toString();
    }

    public static final class Builder {

        private String appKey;
        private String eventCode;
        private String actualVal;
        private String errorMsg;
        /**
         * Public, so code can assign it directly and skip the trimming done in stackTrace(String).
         */
        public String stackTrace;
        private String builderClassName;

        public Builder() {
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder eventCode(String eventCode) {
            this.eventCode = eventCode;
            return this;
        }

        public Builder actualVal(String actualVal) {
            this.actualVal = actualVal;
            return this;
        }

        public Builder errorMsg(String msg) {
            this.errorMsg = msg;
            return this;
        }

        public Builder builderClassName(String builderClassName) {
            this.builderClassName = builderClassName;
            return this;
        }

        public Builder stackTrace(String stackTrace) {

            if (NullUtils.isEmpty(stackTrace)) {
                this.stackTrace = "-1";
                return this;
            }

            String[] stacks = stackTrace.split(SystemUtils.LINE_SEPARATOR);

            int maxLength = stacks.length < MAX_STACK_SIZE ? stacks.length : MAX_STACK_SIZE;

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < maxLength; ++i) {
                sb.append(stacks[i]);
            }

            this.stackTrace = sb.toString();

            return this;
        }

        public ErrorLogInfo build() {
            // Each call creates a new instance, so one builder can produce several records.
            return new ErrorLogInfo(this);
        }
    }
}
