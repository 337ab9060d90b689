/*
 * Stand-in for LiveChat's chat window (com.livechatinc.inappchat), which no registry serves in a
 * usable form. With no chat service here, the window is a view laid over the activity that says
 * who is chatting in which group; it shows when asked.
 */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChatWindowView extends FrameLayout {

    private final TextView statusLabel;
    private ChatWindowConfiguration configuration;

    private ChatWindowView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        statusLabel = new TextView(context);
        statusLabel.setTextColor(Color.BLACK);
        addView(statusLabel);
        setVisibility(View.GONE);
    }

    public static ChatWindowView createAndAttachChatWindowInstance(Activity activity) {
        ChatWindowView chatWindowView = new ChatWindowView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(chatWindowView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return chatWindowView;
    }

    public void setUpWindow(ChatWindowConfiguration configuration) {
        this.configuration = configuration;
    }

    public void initialize() {
        statusLabel.setText("Chat (group " + configuration.groupId + ") as " + configuration.visitorName
                + ", " + configuration.visitorEmail);
    }

    public void showChatWindow() {
        setVisibility(View.VISIBLE);
        bringToFront();
    }
}
