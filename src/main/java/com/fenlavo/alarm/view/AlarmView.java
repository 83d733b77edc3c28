/*
 * Provides an editor form for a single Alarm, built on a ConstraintLayout. The constructor loads
 * colors and tinted drawables from the shared style, then inflates the layout, finds and styles
 * the fields, wires the buttons and draws the first state. Edits are held in this view's own
 * fields and reach the Alarm only through save or the pin toggle. The has/is…Changed checks
 * compare those fields against the Alarm, and the result is reported to the AlarmEvents callback.
 * Picking a repeat type edits one shared ConstraintSet to show or hide the week-day, interval and
 * end fields.
 */
package com.fenlavo.alarm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.drawable.DrawableCompat;

import lib.sdk.alarm.DrawableIds;
import app.alarm.res.LayoutIds;
import app.alarm.res.StringIds;
import lib.sdk.alarm.ViewIds;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmScheduler;
import app.alarm.model.Frequency;
import app.alarm.model.IntervalItem;

import app.alarm.util.DateTimeDialogs;
import app.alarm.util.ViewUtils;

import app.alarm.date.DateUtils;
import app.alarm.date.TimeFormat;
import lib.sdk.common.util.SimpleTextWatcher;

import com.fenlavo.alarm.core.AlarmEvents;
import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.core.DefaultAlarmStyle;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmView extends ConstraintLayout implements View.OnClickListener {
    protected Alarm alarm;
    protected ImageButton pinButton;
    protected AlarmEvents alarmCallback;
    protected boolean pinned;

    /**
     * Compared with the alarm's getColor in isModeChanged and written back through setColor in
     * save.
     */
    protected int ringMode;

    /**
     * Each of these three defaults to the moment the view was built. pausedUntil is edited by the
     * end date field and saved through setPausedUntil. endTime is edited by the end time field and
     * saved through setEndDate.
     */
    protected Date startDate = new Date();
    protected Date pausedUntil = new Date();
    protected Date endTime = new Date();
    /**
     * updateDateTimeTexts reads this value's ordinal, so it must be non-null whenever the texts
     * are refreshed.
     */
    protected Frequency repeatType = Frequency.ONCE;
    /**
     * Holds the value of the chosen interval item, for example 5 after picking the fifth minutes
     * entry. It is compared with getSnoozeMillis and saved through setSnoozeMillis.
     */
    protected long interval;
    /**
     * Read only when repeatType is WEEK_DAYS. isWeekDaysChanged reads indexes 0 to 6, so it needs
     * at least seven entries.
     */
    protected List<Boolean> weekDays;

    protected int textColor;
    protected int tintColor;
    protected int accentColor;
    protected Drawable pinnedTint;
    protected Drawable unpinnedTint;
    protected Drawable pinnedIcon;
    protected Drawable unpinnedIcon;

    protected TextView label;
    protected TextInputLayout titleLayout;
    protected AppCompatEditText titleField;
    protected String title;
    protected TextInputLayout descriptionLayout;
    protected AppCompatEditText descriptionField;
    protected String description;
    protected TextInputLayout intervalLayout;
    protected AppCompatAutoCompleteTextView intervalField;
    protected TextInputLayout startDateLayout;
    protected AppCompatEditText startDateField;
    protected TextInputLayout startTimeLayout;
    protected AppCompatEditText startTimeField;
    protected TextInputLayout repeatLayout;
    protected AppCompatAutoCompleteTextView repeatField;
    protected TextInputLayout endDateLayout;
    protected AppCompatEditText endDateField;
    protected TextInputLayout endTimeLayout;
    protected AppCompatEditText endTimeField;
    protected List<IntervalItem> repeatItems;

    /**
     * While false, title and description edits never count toward hasChanges.
     */
    protected boolean textChangeEnabled = true;
    /**
     * Set from hasChanges inside save, passed to onSave, and then cleared. Cancel and delete also
     * clear it.
     */
    protected boolean changed = false;
    /**
     * Cloned from the inflated children in setupViews. Every later visibility or connection change
     * edits this set and applies it to the whole layout.
     */
    protected ConstraintSet constraints = new ConstraintSet();

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The order matters: setupTextFields and setupButtons read the colors and drawables, so
     * loadResources must run before inflation.
     */
    protected void init() {
        Context context = getContext();
        loadResources(context);
        inflateContent(context);
    }

    /**
     * Inflating first makes the children exist for findViewById. setupViews runs last because it
     * clones the constraints and writes into the fields that the earlier steps looked up.
     */
    protected void inflateContent(Context context) {
        inflate(context, LayoutIds.alarmView, this);

        setupTextFields(context);
        setupButtons();
        setupViews();
    }

    /**
     * Only the pinned icon takes tintColor; the other three drawables take textColor. accentColor
     * comes from the style's background color and is used for button text, hints and layouts.
     */
    protected void loadResources(Context context) {
        DefaultAlarmStyle alarmStyle = AlarmHelper.getInstance().getStyle();
        this.textColor = alarmStyle.getDefaultTint(context);
        this.tintColor = alarmStyle.getForegroundColor(context);
        accentColor = alarmStyle.getBackgroundColor(context);

        pinnedTint = ViewUtils.getTintedDrawable(context, DrawableIds.pinnedTint, textColor);
        unpinnedTint = ViewUtils.getTintedDrawable(context, DrawableIds.unpinnedTint, textColor);

        pinnedIcon = ViewUtils.getTintedDrawable(context, DrawableIds.pinnedIcon, tintColor);
        unpinnedIcon = ViewUtils.getTintedDrawable(context, DrawableIds.unpinnedIcon, textColor);
    }

    /**
     * The checks run in order and stop at the first true one. Each compares against getAlarm(),
     * which creates a blank Alarm if none exists yet.
     */
    public boolean hasChanges() {
        return isStartDateChanged() || isRepeatChanged() || isIntervalChanged()
                || isEndChanged() || isPinnedChanged()
                || isWeekDaysChanged() || isModeChanged() || isTextChanged();
    }

    /**
     * Returns false when both dates are null, or when both are non-null and compareTo gives 0.
     * Example: a local value with a stored null makes the first clause true but the second false,
     * so the result is true. Two non-null dates a minute apart fail the first clause, so the
     * result is also true.
     */
    public boolean isEndDateChanged() {
        Date endDate = getAlarm().getPausedUntil();
        if ((pausedUntil == null || endDate == null || pausedUntil.compareTo(endDate) == 0) &&
                ((pausedUntil == null && endDate == null) || (pausedUntil != null && endDate != null))) {
            return false;
        }
        return true;
    }

    /**
     * A plain int comparison, so any difference, including from 0, counts as a change.
     */
    public boolean isModeChanged() {
        return ringMode != getAlarm().getColor();
    }

    /**
     * Uses the same null-aware rule as isEndDateChanged, applied to startDate and the alarm's
     * date.
     */
    public boolean isStartDateChanged() {
        Date startDate = getAlarm().getDate();
        if ((this.startDate == null || startDate == null || this.startDate.compareTo(startDate) == 0) &&
                ((this.startDate == null && startDate == null) || (this.startDate != null && startDate != null))) {
            return false;
        }
        return true;
    }

    /**
     * Applies only to WEEK_DAYS. A null list on either side counts as no change. The loop stops at
     * the first index whose values differ.
     */
    public boolean isWeekDaysChanged() {
        if (repeatType != null && repeatType == Frequency.WEEK_DAYS) {
            List<Boolean> weekDaysDB = getAlarm().getWeekDays();
            if (weekDays == null || weekDaysDB == null) return false;
            boolean changed = false;
            for (int i = 0; i < 7; i++) {
                changed = this.weekDays.get(i) != weekDaysDB.get(i);
                if (changed) break;
            }
            return changed;
        }
        return false;
    }

    /**
     * Uses the same null-aware rule, applied to endTime and the alarm's end date.
     */
    public boolean isEndTimeChanged() {
        Date endDate = getAlarm().getEndDate();
        if ((endTime == null || endDate == null || endTime.compareTo(endDate) == 0) &&
                ((endTime == null && endDate == null) || (endTime != null && endDate != null))) {
            return false;
        }
        return true;
    }

    public boolean isRepeatChanged() {
        return repeatType != getAlarm().getFrequency();
    }

    /**
     * Gated by textChangeEnabled before either text comparison runs.
     */
    public boolean isTextChanged() {
        return textChangeEnabled && (isTitleChanged() || isDescriptionChanged());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, and the comparison ignores case. So "Wake"
     * against "wake" gives false, null against "" gives false, and "" against "x" gives true.
     */
    public boolean isDescriptionChanged() {
        String description = getAlarm().getMessage();
        return !TextUtils.isEmpty(this.description) && !TextUtils.isEmpty(description) &&
                !this.description.equalsIgnoreCase(description)
                || TextUtils.isEmpty(this.description) && !TextUtils.isEmpty(description)
                || !TextUtils.isEmpty(this.description) && TextUtils.isEmpty(description);
    }

    public boolean isPinnedChanged() {
        return pinned != getAlarm().isPinned();
    }

    /**
     * End values count only for MINUTELY and HOURLY, the two types for which
     * updateIntervalVisibility shows the end fields.
     */
    public boolean isEndChanged() {
        return repeatType != null && (repeatType == Frequency.MINUTELY || repeatType == Frequency.HOURLY)
                && (isEndDateChanged() || isEndTimeChanged());
    }

    /**
     * Interval counts for MINUTELY, HOURLY and DAILY, the same set for which the interval layout
     * is visible.
     */
    public boolean isIntervalChanged() {
        return repeatType != null && (repeatType == Frequency.MINUTELY || repeatType == Frequency.HOURLY || repeatType == Frequency.DAILY)
                && interval != getAlarm().getSnoozeMillis();
    }

    /**
     * Uses the same case-insensitive, empty-equals-null rule as isDescriptionChanged.
     */
    public boolean isTitleChanged() {
        String title = getAlarm().getTitle();
        return !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title) &&
                !this.title.equalsIgnoreCase(title)
                || TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)
                || !TextUtils.isEmpty(this.title) && TextUtils.isEmpty(title);
    }

    /**
     * The time picker opens on the current endTime. The chosen time has its seconds cleared and
     * replaces endTime, then every field text is redrawn.
     */
    public void pickEndTime() {
        int dialogStyle = AlarmHelper.getInstance().getStyle().getDefaultOffset(getContext());
        DateTimeDialogs.showTimePickerOn(getContext(), dialogStyle, endTime, new DateTimeDialogs.DateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                DateTimeDialogs.clearSeconds(calendar);
                endTime = calendar.getTime();
                updateDateTimeTexts();
            }
        });
    }

    /**
     * Edited values are left as they are; only the callback is notified and the flag cleared.
     */
    public void cancel() {
        if (alarmCallback != null) {
            alarmCallback.onCancel();
        }
        changed = false;
    }

    /**
     * Validation stops at the first empty field, title before description, and writes nothing to
     * the alarm. hasChanges is evaluated before any setter runs, because after the writes the
     * compared values would already match.
     */
    public void save() {
        if (TextUtils.isEmpty(title)) {
            ViewUtils.showError(titleLayout);
        } else if (TextUtils.isEmpty(description)) {
            ViewUtils.showError(descriptionLayout);
        } else {
            changed = hasChanges();
            getAlarm().setTitle(title);
            getAlarm().setMessage(description);

            getAlarm().setColor(ringMode);

            getAlarm().setDate(startDate);

            getAlarm().setFrequency(repeatType);

            // Any other repeat type clears the stored week days.
            if (repeatType == Frequency.WEEK_DAYS) {
                getAlarm().setWeekDays(weekDays);
            } else {
                getAlarm().setWeekDays(null);
            }

            // Types without an interval (including a null type) drop the end date, pause date and
            // interval, with interval stored as 0. DAILY, whose end fields are hidden, drops both
            // dates.
            if (repeatType == null || (repeatType != Frequency.MINUTELY && repeatType != Frequency.HOURLY && repeatType != Frequency.DAILY)) {
                getAlarm().setEndDate(null);
                getAlarm().setPausedUntil(null);
                getAlarm().setSnoozeMillis(0);
            } else {
                getAlarm().setEndDate(repeatType == Frequency.DAILY ? null : endTime);
                getAlarm().setPausedUntil(repeatType == Frequency.DAILY ? null : pausedUntil);
                // interval is already one of the current list's values, since
                // updateIntervalVisibility falls back to the first item when the old value is
                // missing.
                getAlarm().setSnoozeMillis(interval);
            }
            if (alarmCallback != null) {
                alarmCallback.onSave(getAlarm(), changed);
            }

            // Cleared after the callback so that the next save computes the flag again.
            changed = false;
        }
    }

    /**
     * The alarm is passed without writing any pending edits into it.
     */
    public void delete() {
        if (alarmCallback != null) {
            alarmCallback.onDelete(getAlarm());
        }
        changed = false;
    }

    public void pickEndDate() {
        int dialogStyle = AlarmHelper.getInstance().getStyle().getDefaultOffset(getContext());
        // The end date field edits the day of pausedUntil through the date picker, and shows it in
        // the date format.
        DateTimeDialogs.showDatePickerOn(getContext(), dialogStyle, pausedUntil, new Date(), null, new DateTimeDialogs.DateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                DateTimeDialogs.clearSeconds(calendar);
                pausedUntil = calendar.getTime();
                updateDateTimeTexts();
            }
        });
    }

    /**
     * The start date and start time pickers both write the same startDate, so picking one keeps
     * the part the other set only as far as the picker result carries it.
     */
    public void pickStartDate() {
        int dialogStyle = AlarmHelper.getInstance().getStyle().getDefaultOffset(getContext());
        DateTimeDialogs.showDatePickerOn(getContext(), dialogStyle, startDate, new Date(), null, new DateTimeDialogs.DateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                DateTimeDialogs.clearSeconds(calendar);
                startDate = calendar.getTime();
                updateDateTimeTexts();
            }
        });
    }

    /**
     * prepareDropDown runs before each toggle. A click while the popup is open closes it instead
     * of reopening it.
     */
    public void toggleDropDown(AutoCompleteTextView field) {
        ViewUtils.prepareDropDown(field);
        if (field.isPopupShowing()) {
            field.dismissDropDown();
        } else {
            field.showDropDown();
        }
    }

    public void pickStartTime() {
        int dialogStyle = AlarmHelper.getInstance().getStyle().getDefaultOffset(getContext());
        DateTimeDialogs.showTimePickerOn(getContext(), dialogStyle, startDate, new DateTimeDialogs.DateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                DateTimeDialogs.clearSeconds(calendar);
                startDate = calendar.getTime();
                updateDateTimeTexts();
            }
        });
    }

    /**
     * pinButton has to be found here before setPinned can be called, because setPinned changes its
     * background and icon.
     */
    protected void setupButtons() {
        pinButton = findViewById(ViewIds.pinButton);
        AppCompatButton cancelButton = findViewById(ViewIds.cancelButton);
        AppCompatButton deleteButton = findViewById(ViewIds.deleteButton);
        AppCompatButton saveButton = findViewById(ViewIds.saveButton);

        cancelButton.setTextColor(accentColor);
        deleteButton.setTextColor(accentColor);
        saveButton.setTextColor(accentColor);


        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pinButton.setOnClickListener(this);
    }

    /**
     * Cloning must follow inflation and come before the visibility updates, since those apply this
     * set back onto the layout.
     */
    protected void setupViews() {
        constraints.clone(this);
        // Shows the start values and only the fields the repeat type uses.
        updateDateTimeTexts();
        updateWeekDaysVisibility();
        updateIntervalVisibility();
    }

    public void togglePinned() {
        applyPinned(!pinned);
    }

    /**
     * setPinned writes the flag into the alarm immediately, not at save time. The callback then
     * receives the new value.
     */
    public void applyPinned(boolean pinned) {
        setPinned(pinned);
        if (alarmCallback != null) {
            alarmCallback.onPinChanged(getAlarm(), this.pinned);

        }
    }

    /**
     * Built from the alarm as it stands, which holds the form's edits only after save, or for the
     * pin flag after setPinned.
     */
    public AlarmScheduler getSDKAlarmReference() {
        return AlarmScheduler.calculate(getAlarm());
    }


    /**
     * Routes clicks by view id. Buttons are registered in setupButtons and the date, time and
     * dropdown fields in setupTextFields. The cast is valid because repeatField and intervalField
     * are both AutoCompleteTextViews.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.cancelButton) {
            cancel();
        } else if (id == ViewIds.deleteButton) {
            delete();
        } else if (id == ViewIds.saveButton) {
            save();
        } else if (id == ViewIds.pinButton) {
            togglePinned();
        } else if (id == ViewIds.startDateField) {
            pickStartDate();
        } else if (id == ViewIds.startTimeField) {
            pickStartTime();
        } else if (id == ViewIds.endDateField) {
            pickEndDate();
        } else if (id == ViewIds.endTimeField) {
            pickEndTime();
        } else if (id == ViewIds.repeatField || id == ViewIds.intervalField) {
            toggleDropDown((AutoCompleteTextView) v);
        }
    }

    public void setAlarmCallback(AlarmEvents alarmCallback) {
        this.alarmCallback = alarmCallback;
    }

    /**
     * Keeps the field, the alarm and the button's background-and-icon pair in step.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
        getAlarm().setPinned(this.pinned);
        if (this.pinned) {
            ViewUtils.setBackgroundCompat(pinButton, pinnedTint);
            pinButton.setImageDrawable(pinnedIcon);
        } else {
            ViewUtils.setBackgroundCompat(pinButton, unpinnedTint);
            pinButton.setImageDrawable(unpinnedIcon);
        }
    }

    /**
     * Builds items for values 1 to count minus 1, so a count of 60 gives 59 entries labelled for 1
     * to 59. getQuantityString picks the plural form for i and formats i into it. Every item gets
     * index 1 and value i.
     */
    private List<IntervalItem> createIntervalItems(Context context, int count, int labelResId) {
        List<IntervalItem> items = new ArrayList<>();
        Resources res = context.getResources();
        for (int i = 1; i < count; i++) {
            String label = res.getQuantityString(labelResId, i, i);
            items.add(new IntervalItem(1, label, i));
        }
        return items;
    }

    /**
     * A chosen item's index is used as a Frequency ordinal, so it must lie within
     * Frequency.values(). Picking an item redraws the label and recomputes which fields are
     * visible.
     */
    private void setupRepeatDropdown() {
        LabelAdapter adapter = new LabelAdapter(getRepeatItems(), accentColor);
        repeatField.setAdapter(adapter);
        repeatField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntervalItem item = adapter.getItem(position);
                repeatType = Frequency.values()[item.getIndex()];
                repeatField.setText(item.getLabel());
                updateWeekDaysVisibility();
                updateIntervalVisibility();
            }
        });
    }

    /**
     * Each call installs a new adapter, which replaces the previous list. A pick stores the item's
     * value in interval and shows its label.
     */
    private void setupIntervalDropdown(List<IntervalItem> items) {
        LabelAdapter adapter = new LabelAdapter(items, accentColor);
        intervalField.setAdapter(adapter);
        intervalField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntervalItem item = adapter.getItem(position);
                interval = item.getValue();
                intervalField.setText(item.getLabel());
            }
        });
    }

    /**
     * The time format follows the device's 24-hour setting.
     */
    private void updateDateTimeTexts() {
        TimeFormat timeFormat;
        if (android.text.format.DateFormat.is24HourFormat(getContext())) {
            timeFormat = DateUtils.timeFormat24();
        } else {
            timeFormat = DateUtils.timeFormat12();
        }

        // Date and times
        startDateField.setText(DateUtils.format(startDate, DateUtils.dateFormat()));

        startTimeField.setText(DateUtils.format(startDate, timeFormat));

        endDateField.setText(DateUtils.format(pausedUntil, DateUtils.dateFormat()));

        endTimeField.setText(DateUtils.format(endTime, timeFormat));
        // setText fires the watchers added in setupTextFields, which store the text back into
        // title and description.
        titleField.setText(title);
        descriptionField.setText(description);
        ViewUtils.refreshField(titleField);
        ViewUtils.refreshField(descriptionField);
        // Indexed by ordinal, so getRepeatItems must be in the same order as Frequency.
        String repeatLabel = getRepeatItems().get(repeatType.ordinal()).getLabel();
        repeatField.setText(repeatLabel);
    }

    private void updateWeekDaysVisibility() {
        boolean showWeekDays = repeatType == Frequency.WEEK_DAYS;

        // visibility
        int visibility = showWeekDays ? View.VISIBLE : View.GONE;
        constraints.setVisibility(ViewIds.weekDaysLayout, visibility);
        constraints.applyTo(this);
    }

    /**
     * MINUTELY and HOURLY show the end date, end time and interval fields. DAILY shows only the
     * interval field. Every other type hides all three.
     */
    private void updateIntervalVisibility() {
        boolean minuteHour = repeatType == Frequency.MINUTELY || repeatType == Frequency.HOURLY;

        // visibility
        int visibility = minuteHour ? View.VISIBLE : View.GONE;
        constraints.setVisibility(ViewIds.endDateLayout, visibility); //endDateLayout
        constraints.setVisibility(ViewIds.endTimeLayout, visibility); //endTimeLayout

        boolean day = minuteHour || repeatType == Frequency.DAILY;
        int intervalVisibility = day ? View.VISIBLE : View.GONE;
        constraints.setVisibility(ViewIds.intervalLayout, intervalVisibility);
        // The list is rebuilt on each call: 1 to 59 minutes, 1 to 23 hours, or 1 to 31 days.
        if (repeatType == Frequency.MINUTELY) {
            setupIntervalDropdown(createIntervalItems(getContext(), 60, StringIds.minutes));
        } else if (repeatType == Frequency.HOURLY) {
            setupIntervalDropdown(createIntervalItems(getContext(), 24, StringIds.hours));
        } else if (repeatType == Frequency.DAILY) {
            setupIntervalDropdown(createIntervalItems(getContext(), 32, StringIds.days));
        }
        // Keeps interval if the new list contains it, otherwise falls back to the first item.
        // Example: a value of 30 chosen under MINUTELY, followed by a switch to HOURLY, finds no
        // match in 1 to 23 and becomes 1.
        if (day) {
            LabelAdapter adapter = (LabelAdapter) intervalField.getAdapter();
            if (adapter != null) {
                List<IntervalItem> intervalItems = adapter.getItems();
                IntervalItem intervalItem = null;
                for (IntervalItem item : intervalItems) {
                    if (item.getValue() == interval) {
                        intervalItem = item;
                        break;
                    }
                }
                if (intervalItem == null) {
                    intervalItem = intervalItems.get(0);
                }
                interval = intervalItem.getValue();
                intervalField.setText(intervalItem.getLabel());
            }
            startDateLayout.setHintEnabled(true);

            startTimeLayout.setHintEnabled(true);
            repeatLayout.setHintEnabled(true);
            // With the interval field shown, the repeat field's end is attached to the interval
            // field's start so the two share the row.
            constraints.clear(ViewIds.repeatLayout, ConstraintSet.END);
            constraints.connect(ViewIds.repeatLayout, ConstraintSet.END, ViewIds.intervalLayout, ConstraintSet.START, 0);
        } else {

            startDateLayout.setHintEnabled(false);

            startTimeLayout.setHintEnabled(false);
            repeatLayout.setHintEnabled(false);

            // Without the interval field, the repeat field stretches to the parent's end.
            constraints.clear(ViewIds.repeatLayout, ConstraintSet.END);
            constraints.connect(ViewIds.repeatLayout, ConstraintSet.END, getId(), ConstraintSet.END, 0);
        }

        constraints.applyTo(this);
    }

    /**
     * Each of the six fields gets its style icon as the leading (left) drawable, with no drawables
     * on the other sides.
     */
    private void applyFieldIcons(Context context) {
        DefaultAlarmStyle alarmStyle = AlarmHelper.getInstance().getStyle();
        Drawable startDateDrawable = alarmStyle.getStartDateIcon(context);
        startDateField.setCompoundDrawablesWithIntrinsicBounds(startDateDrawable, null, null, null);
        Drawable startTimeDrawable = alarmStyle.getStartTimeIcon(context);
        startTimeField.setCompoundDrawablesWithIntrinsicBounds(startTimeDrawable, null, null, null);

        Drawable repeatDrawable = alarmStyle.getRepeatIcon(context);
        repeatField.setCompoundDrawablesWithIntrinsicBounds(repeatDrawable, null, null, null);
        Drawable intervalDrawable = alarmStyle.getIntervalIcon(context);
        intervalField.setCompoundDrawablesWithIntrinsicBounds(intervalDrawable, null, null, null);

        Drawable endDateDrawable = alarmStyle.getEndDateIcon(context);
        endDateField.setCompoundDrawablesWithIntrinsicBounds(endDateDrawable, null, null, null);
        Drawable endTimeDrawable = alarmStyle.getEndTimeIcon(context);
        endTimeField.setCompoundDrawablesWithIntrinsicBounds(endTimeDrawable, null, null, null);
    }

    /**
     * Looks up every field, then applies colors, click routing, the repeat dropdown, icons and
     * text watchers. The watchers keep title and description in step with the fields, and save
     * reads those strings rather than the fields.
     */
    protected void setupTextFields(Context context) {
        label = findViewById(ViewIds.label);

        titleLayout = findViewById(ViewIds.titleLayout);
        titleField = findViewById(ViewIds.titleField);

        descriptionLayout = findViewById(ViewIds.descriptionLayout);
        descriptionField = findViewById(ViewIds.descriptionField);
        intervalLayout = findViewById(ViewIds.intervalLayout);
        intervalField = findViewById(ViewIds.intervalField);

        startDateLayout = findViewById(ViewIds.startDateLayout);
        startDateField = findViewById(ViewIds.startDateField);

        startTimeLayout = findViewById(ViewIds.startTimeLayout);
        startTimeField = findViewById(ViewIds.startTimeField);

        repeatLayout = findViewById(ViewIds.repeatLayout);
        repeatField = findViewById(ViewIds.repeatField);

        endDateLayout = findViewById(ViewIds.endDateLayout);
        endDateField = findViewById(ViewIds.endDateField);

        endTimeLayout = findViewById(ViewIds.endTimeLayout);
        endTimeField = findViewById(ViewIds.endTimeField);

        // Tints the popup backgrounds of both dropdowns with tintColor.
        DrawableCompat.setTint(repeatField.getDropDownBackground(), tintColor);
        DrawableCompat.setTint(intervalField.getDropDownBackground(), tintColor);
        label.setTextColor(textColor);

        ViewUtils.tintField(titleField, textColor);
        ViewUtils.tintField(descriptionField, textColor);
        ViewUtils.tintField(endDateField, textColor);
        ViewUtils.tintField(endTimeField, textColor);
        ViewUtils.tintField(intervalField, textColor);
        ViewUtils.tintField(startDateField, textColor);
        ViewUtils.tintField(startTimeField, textColor);
        ViewUtils.tintField(repeatField, textColor);

        titleField.setHighlightColor(accentColor);
        descriptionField.setHighlightColor(accentColor);
        endDateField.setHintTextColor(accentColor);
        endTimeField.setHintTextColor(accentColor);
        intervalField.setHintTextColor(accentColor);

        ViewUtils.tintLayout(titleLayout, accentColor);
        ViewUtils.tintLayout(descriptionLayout, accentColor);

        ViewUtils.tintLayout(startDateLayout, accentColor);
        ViewUtils.tintLayout(startTimeLayout, accentColor);

        ViewUtils.tintLayout(repeatLayout, accentColor);
        ViewUtils.tintLayout(intervalLayout, accentColor);

        ViewUtils.tintLayout(endDateLayout, accentColor);
        ViewUtils.tintLayout(endTimeLayout, accentColor);

        titleField.setTextColor(accentColor);
        descriptionField.setTextColor(accentColor);
        endDateField.setTextColor(accentColor);
        endTimeField.setTextColor(accentColor);
        intervalField.setTextColor(accentColor);
        startDateField.setTextColor(accentColor);
        startTimeField.setTextColor(accentColor);
        repeatField.setTextColor(accentColor);

        startDateField.setOnClickListener(this);
        startTimeField.setOnClickListener(this);
        repeatField.setOnClickListener(this);

        endDateField.setOnClickListener(this);
        endTimeField.setOnClickListener(this);
        intervalField.setOnClickListener(this);

        startDateField.setGravity(Gravity.CENTER);
        startTimeField.setGravity(Gravity.CENTER);
        repeatField.setGravity(Gravity.CENTER);
        intervalField.setGravity(Gravity.CENTER);
        endDateField.setGravity(Gravity.CENTER);
        endTimeField.setGravity(Gravity.CENTER);

        setupRepeatDropdown();
        applyFieldIcons(context);

        titleField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                title = s.toString();
            }
        });

        descriptionField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                description = s.toString();
            }
        });
    }

    /**
     * Creates a blank Alarm on first use and returns that same instance afterwards.
     */
    public Alarm getAlarm() {
        if (alarm == null) {
            alarm = new Alarm();
        }
        return alarm;
    }

    /**
     * Loaded from Frequency.getAll once and then cached.
     */
    public List<IntervalItem> getRepeatItems() {
        if (repeatItems == null) {
            repeatItems = Frequency.getAll();
        }
        return repeatItems;
    }
}
