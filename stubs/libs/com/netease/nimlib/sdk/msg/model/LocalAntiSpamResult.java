package com.netease.nimlib.sdk.msg.model;

/**
 * Stand-in for the NIM IM SDK's LocalAntiSpamResult: operator 0 = no hit, 1 = send the masked
 * content, 2 = block, 3 = send flagged for the server check.
 */
public class LocalAntiSpamResult {

    private final int operator;
    private final String content;

    public LocalAntiSpamResult(int operator, String content) {
        this.operator = operator;
        this.content = content;
    }

    public int getOperator() {
        return operator;
    }

    public String getContent() {
        return content;
    }
}
