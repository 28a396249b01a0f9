/*
 * Callback interface with two entry points: one receives a whole list of ObjectContentApp102
 * operations, the other a single chosen operation.
 */
package com.rallato.app.listener;

import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp102;

import java.util.List;

public interface OnOperationClickListener {

    //展现操作集合
    void onOperationsClick(List<ObjectContentApp102.Operation> operationList);

    //展现具体操作
    void onOperationClick(ObjectContentApp102.Operation operation);
}
