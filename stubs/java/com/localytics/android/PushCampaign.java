package com.localytics.android;

/** Stand-in for Localytics' push campaign (not served): the campaign a push belongs to. */
public class PushCampaign {
}
