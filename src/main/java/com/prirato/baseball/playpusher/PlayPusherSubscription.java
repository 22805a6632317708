/*
 * Subscription request body and response item; Channel holds CHANNEL_NONE or CHANNEL_PUSH when
 * sent, and DateTypeJsonAdapter parses the dates.
 */
package com.prirato.baseball.playpusher;

import java.util.Date;

public class PlayPusherSubscription
{
    public static final int CHANNEL_NONE = 0;
	public static final int CHANNEL_PUSH = 10;
	public int Channel;
	public Date CreatedDate;
	public String Description;
	public int NotificationId;
	public int SubscriptionId;
	public String Title;
	public Date UpdatedDate;
}
