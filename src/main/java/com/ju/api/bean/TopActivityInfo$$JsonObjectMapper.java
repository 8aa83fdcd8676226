/*
 * Converts TopActivityInfo to and from JSON objects through the LoganSquare JsonMapper contract,
 * on top of Jackson's streaming parser and generator. parse walks one object token by token and
 * hands each key and its value to parseField. parseField matches the key against five names and
 * calls the matching setter, so unknown keys are ignored. serialize writes only non-null
 * properties under the same keys, so a round trip leaves missing properties null.
 */
package com.ju.api.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class TopActivityInfo$$JsonObjectMapper extends JsonMapper<TopActivityInfo> {

  @Override
  public TopActivityInfo parse(JsonParser jsonParser) throws IOException {
    TopActivityInfo instance = new TopActivityInfo();
    // A parser that has not been advanced yet has no current token, so step onto the first one
    // before checking for an object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other input, such as an array or a bare value, is skipped whole and yields null rather
    // than a half-filled instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Move from the key to its value, because parseField reads the current token as the value.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested array or object that parseField left unread, such as an unknown key with
      // an object value, so the loop resumes at the next key. After a categories array it is
      // already at END_ARRAY and does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(TopActivityInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mCategories".equals(fieldName)) {
      // A value that is not an array, including a JSON null, sets categories to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        Set<String> collection14;
        collection14 = new HashSet<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value__entry;
          // A JSON null entry is added as a null element, and repeated strings collapse to one
          // entry because the target is a HashSet.
          value__entry = jsonParser.getValueAsString(null);
          collection14.add(value__entry);
        }
      instance.setCategories(collection14);
      } else {
        instance.setCategories(null);
      }
    } else if ("mPackageName".equals(fieldName)) {
      instance.setPackageName(jsonParser.getValueAsString(null));
    } else if ("mTopActivityName".equals(fieldName)) {
      instance.setTopActivityName(jsonParser.getValueAsString(null));
    } else if ("mTopActivityProcess".equals(fieldName)) {
      instance.setTopActivityProcess(jsonParser.getValueAsString(null));
    } else if ("mTopActivityProcessName".equals(fieldName)) {
      instance.setTopActivityProcessName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(TopActivityInfo instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null set omits the key entirely, and null entries are dropped from the array, so a set
    // holding null does not survive a round trip.
    if (instance.getCategories() != null) {
      jsonGenerator.writeFieldName("mCategories");
      jsonGenerator.writeStartArray();
      java.util.Set<String> lcategories = instance.getCategories();
      for (String entry : lcategories) {
        if (entry != null) {
          jsonGenerator.writeString(entry);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (instance.getPackageName() != null) {
      jsonGenerator.writeStringField("mPackageName", instance.getPackageName());
    }
    if (instance.getTopActivityName() != null) {
      jsonGenerator.writeStringField("mTopActivityName", instance.getTopActivityName());
    }
    if (instance.getTopActivityProcess() != null) {
      jsonGenerator.writeStringField("mTopActivityProcess", instance.getTopActivityProcess());
    }
    if (instance.getTopActivityProcessName() != null) {
      jsonGenerator.writeStringField("mTopActivityProcessName", instance.getTopActivityProcessName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
