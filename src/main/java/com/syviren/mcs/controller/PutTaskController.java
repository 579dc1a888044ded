/*
 * Offers one POST endpoint that logs, runs uProcess.ProcessorCT once, then echoes the input back.
 */
package com.syviren.mcs.controller;

import com.syviren.mcs.service.impl.uProcess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/mcs")
public class PutTaskController {

    private static final Logger logger = LoggerFactory.getLogger(PutTaskController.class);

    @Autowired
    uProcess checkAppTask;

    /**
     * Unannotated jsonData binds from a request parameter of the same name and is null when
     * absent; ProcessorCT finishes before the reply, so its exceptions fail the request.
     */
    @PostMapping("/request_task")
    public String request_task(String jsonData){
        logger.info("start task");
        checkAppTask.ProcessorCT((short)5);
        return jsonData;
    }
}
