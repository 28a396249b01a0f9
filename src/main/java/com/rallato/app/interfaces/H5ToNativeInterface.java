/*
 * Native methods that H5 pages can invoke; each method takes all of its arguments as one String.
 */
package com.rallato.app.interfaces;

/**
 * H5调用原生的接口
 */
public interface H5ToNativeInterface {
    // 添加联系人
    void addContact(String data);

    // 调用输入
    void callInput(String data);

    // 调用选择
    void callPicker(String data);

    // 调用预览
    void callPreview(String data);

    // 调用上传
    void callUpload(String data);

    // 更新右侧按钮
    void changeTitleRight(String data);

    // 更改标题
    void changeTitleText(String data);

    /**
     * Like every method here, this takes a single String, and how it is parsed is left to the
     * implementation.
     */
    void getLocation(String data);

    void makeCall(String data);

    void openH5(String data);

    void openWin(String data);

    void sendSms(String data);

    // 设置工具栏按钮
    void setToolBarItems(String data);
}
