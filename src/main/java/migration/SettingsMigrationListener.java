package migration;

/**
 * Told by SettingsMigrator when every stored setting has been brought up to date.
 */
public interface SettingsMigrationListener {
    void proceedAfterConsent();
}
