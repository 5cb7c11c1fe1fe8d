/*
 * Maps named outcomes to int codes: failures take distinct negative values from -1 to -12, success
 * takes 0, and getValue returns the stored code.
 */
package com.galvelor.sdk.pojo;

public enum ResultEnum {

    SERVER_CONNECT_FAIL(-1),

    SERVER_CONNECT_BREAK(-2),

    DATA_SEND_FAIL(-3),

    SERVER_RESPONSE_FAIL(-4),

    SERVER_PARSING_DATA_FAIL(-5),

    IP_ADDRESS_ILLEGAL(-6),

    FILE_NOT_EXISTS(-7),

    FILE_LOAD_FAIL(-8),

    IMAGE_INFO_GET_FAIL(-9),

    IMAGE_FORMAT_UNSUPPORT(-10),

    OUT_OF_MEMORY(-11),

    PARAM_ERROR(-12),

    SERVER_PARSING_DATA_SUCCESS(0);

    private int value;

    ResultEnum(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
