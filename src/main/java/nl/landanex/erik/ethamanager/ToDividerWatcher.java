/*
 * Reuses the from-side divider handling and sends threshold updates to the rule's to side.
 */
package nl.landanex.erik.ethamanager;

/**
 * FromDividerWatcher for the to side.
 */
class ToDividerWatcher extends FromDividerWatcher {

    ToDividerWatcher(LightSetClockRule rule) {
        super(rule);
    }

    @Override
    SettingsParcel side() {
        return rule.toTime;
    }
}
