/*
 * Callback with one method, send, which receives a JSON string.
 */
package com.lansatro.camera.mqtt.bean;

public interface CloudCallBack {
    void send(String json);
}
