/*
 * Abstract setting type; its second constructor accepts a Dependency but stores nothing from it.
 */
package app.alarm.storage;

public abstract class DependentSetting extends SettingBase {

    public DependentSetting() {
    }

    public DependentSetting(Dependency<?> dependency) {
        super();
    }

    public static final class Dependency<T> {
    }
}
