/*
 * Activity type that adds no members and takes all behaviour from WidgetActivity.
 */
package com.eltarix.puddingface;

import com.lannerex.core.runtime.activity.WidgetActivity;

public class Activity extends WidgetActivity {
}
