package com.fenlavo.alarm.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import app.alarm.R;
import app.alarm.util.ViewUtils;

/**
 * Default colors, icons and offset for the alarm UI; subclasses override single getters. Every
 * icon getter tints through getDefaultTint, so overriding that one method recolors all icons. The
 * defaults ignore the context.
 */
public class DefaultAlarmStyle {
    /**
     * Background color.
     *
     * @param context any context
     * @return background color
     */
    public int getBackgroundColor(Context context) {
        return Color.BLACK;
    }

    /**
     * Foreground color.
     *
     * @param context any app context
     * @return foreground color
     */
    public int getForegroundColor(Context context) {
        return Color.WHITE;
    }

    /**
     * Default tint color for icons.
     * Used by the icon getters.
     *
     * @param context any app context
     * @return tint color
     */
    public int getDefaultTint(Context context) {
        return Color.DKGRAY;
    }

    /**
     * Tinted drawable for the "plus" icon.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getPlusIcon(Context context) {
        // The tint is read on each call, so an overridden getDefaultTint takes effect without
        // overriding this getter.
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_plus, tint);
    }

    /**
     * Tinted drawable for the "add" icon.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getAddIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_add, tint);
    }

    /**
     * Tinted drawable for the battery icon.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getBatteryIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_battery, tint);
    }

    /**
     * Tinted drawable for the notifications icon.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getNotificationsIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_notifications, tint);
    }

    /**
     * Tinted drawable for the scheduling icon.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getSchedulingIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_scheduling, tint);
    }

    /**
     * Default offset.
     *
     * @param context any app context
     * @return offset
     */
    public int getDefaultOffset(Context context) {
        // Zero means no offset unless a subclass overrides this.
        return 0;
    }

    /**
     * Tinted drawable for the mute icon.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getMuteIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_mute, tint);
    }

    /**
     * Tinted drawable for the start date field.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getStartDateIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_date, tint);
    }

    /**
     * Tinted drawable for the start time field.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getStartTimeIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_time, tint);
    }

    /**
     * Tinted drawable for the repeat field.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getRepeatIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_repeat, tint);
    }

    /**
     * Tinted drawable for the interval field.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getIntervalIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_interval, tint);
    }

    /**
     * Tinted drawable for the end date field.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getEndDateIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_date, tint);
    }

    /**
     * Tinted drawable for the end time field.
     *
     * @param context any app context
     * @return icon drawable
     */
    public Drawable getEndTimeIcon(Context context) {
        int tint = getDefaultTint(context);
        return ViewUtils.getTintedDrawable(context, R.ic_time, tint);
    }
}
