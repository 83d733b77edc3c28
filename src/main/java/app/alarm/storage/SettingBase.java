/*
 * Empty common base type for setting classes.
 */
package app.alarm.storage;

public class SettingBase {
}
