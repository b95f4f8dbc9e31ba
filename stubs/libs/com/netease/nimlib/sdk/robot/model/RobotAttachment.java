package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the NIM IM SDK's RobotAttachment: a robot message, sent by the robot or to it. */
public class RobotAttachment implements MsgAttachment {

    private final boolean robotSend;

    public RobotAttachment(boolean robotSend) {
        this.robotSend = robotSend;
    }

    public boolean isRobotSend() {
        return robotSend;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("robotSend", robotSend).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
