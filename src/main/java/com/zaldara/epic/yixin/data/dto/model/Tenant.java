/*
 * Serializable tenant entry with id, name and namespace, as returned by getTenantList.
 */
package com.zaldara.epic.yixin.data.dto.model;

import java.io.Serializable;

public class Tenant implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    public String name;

    public String namespace;

}
