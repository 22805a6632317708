package com.prirato.baseball.playpusher;

import java.util.ArrayList;

/**
 * Stored as JSON under the app-active key by PlayPusherDatastore.persistAppActiveKey.
 */
public class PlayPusherPayloadList extends ArrayList<PlayPusherPayload>
{
    /**
     *  Returns whether the passed list is equal to this instance.
     */
    protected boolean areEqual(PlayPusherPayloadList compareList)
    {
        // Null is never equal, even when this list is empty.
        if (compareList == null)
        {
            return false;
        }

        if ((this.isEmpty() && !compareList.isEmpty()) ||
            (!this.isEmpty() && compareList.isEmpty()))
        {
            return false;
        }

        if (this.size() != compareList.size())
        {
            return false;
        }

        // Order is ignored, and names and values are compared ignoring case. Every item here needs
        // its own matching name and value somewhere in compareList. Sizes must match, so two empty lists
        // are equal.
        boolean[] foundItems = new boolean[this.size()];
        boolean[] matchedItems = new boolean[compareList.size()];

        // For each item in this instance, find an matching item in the compareList.
        for (int currentItemIndex = 0; currentItemIndex < size(); currentItemIndex++)
        {
            String currentItemName = this.get(currentItemIndex).getName();
            String currentItemValue = this.get(currentItemIndex).getValue();

            for (int compareItemIndex = 0; compareItemIndex < compareList.size(); compareItemIndex++)
            {
                String compareItemName = compareList.get(compareItemIndex).getName();
                String compareItemValue = compareList.get(compareItemIndex).getValue();

                if (!matchedItems[compareItemIndex] && compareItemName.equalsIgnoreCase(currentItemName) && compareItemValue.equalsIgnoreCase(currentItemValue))
                {
                    foundItems[currentItemIndex] = true;
                    matchedItems[compareItemIndex] = true;
                    break;
                }
            }
        }

        for (int index = 0; index < foundItems.length; index++)
        {
            if (!foundItems[index])
            {
                return false;
            }
        }

        return true;
    }
}
