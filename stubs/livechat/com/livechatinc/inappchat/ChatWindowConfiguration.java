/*
 * Stand-in for LiveChat's chat window library (com.livechatinc.inappchat), which no registry serves
 * in a usable form: the settings of one chat (licence, group, visitor name and e-mail).
 */
package com.livechatinc.inappchat;

import java.util.Map;

public class ChatWindowConfiguration {

    final String licenceNumber;
    final String groupId;
    final String visitorName;
    final String visitorEmail;

    public ChatWindowConfiguration(String licenceNumber, String groupId, String visitorName, String visitorEmail,
                                   Map<String, String> customParameters) {
        this.licenceNumber = licenceNumber;
        this.groupId = groupId;
        this.visitorName = visitorName;
        this.visitorEmail = visitorEmail;
    }
}
