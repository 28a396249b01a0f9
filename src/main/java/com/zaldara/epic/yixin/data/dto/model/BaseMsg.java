package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Envelope of a pushed message; BaseMsgTypeCode tells which consumer it is for.
 */
public class BaseMsg {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public int BaseMsgTypeCode;

    /** Null when the text is not a message. */
    public static BaseMsg readValue(String json) {
        try {
            return MAPPER.readValue(json, BaseMsg.class);
        } catch (Exception e) {
            return null;
        }
    }

}
