package com.zaldara.epic.yixin.data.dto.model;

public class ObjectContentApp102 {

    public static class Operation {
    }

}
