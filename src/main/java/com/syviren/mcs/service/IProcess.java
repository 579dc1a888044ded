/*
 * Contract for a step that acts on a JSON object and may throw.
 */
package com.syviren.mcs.service;

import com.alibaba.fastjson.JSONObject;

public interface IProcess {
    public void execute(JSONObject obj) throws Exception;
}
