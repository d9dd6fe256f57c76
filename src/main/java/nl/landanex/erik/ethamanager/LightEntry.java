package nl.landanex.erik.ethamanager;

/**
 * A light seen on a broker, as its STATE messages and replies describe it. Lights sort by broker,
 * then group name, then light name, ignoring case, so the rows of a broker and of a group stand
 * together.
 */
class LightEntry implements Comparable<LightEntry> {
    int brokerIndex;
    String groupName;
    String name;
    String group; // group topic part, empty when the light is in no group
    String mqttTopic;
    boolean active; // switched on
    boolean on; // answers
    boolean restartable;
    String statusMessage;
    String eventsJson;
    String solarJson;
    String clocksJson;
    int intervalsPerDay;
    boolean flash;
    boolean inProgram;
    String configuration;
    String ownerCode; // empty when the light is no satellite
    boolean ownClock; // sets its own clock, false for a satellite
    String serial;

    LightEntry(int brokerIndex, String groupName, String name, String group, String mqttTopic,
               boolean active, boolean on, boolean restartable, String statusMessage,
               String eventsJson, String solarJson, String clocksJson, int intervalsPerDay,
               boolean flash, boolean inProgram, String configuration, String ownerCode,
               boolean ownClock, String serial) {
        this.brokerIndex = brokerIndex;
        this.groupName = groupName;
        this.name = name;
        this.group = group;
        this.mqttTopic = mqttTopic;
        this.active = active;
        this.on = on;
        this.restartable = restartable;
        this.statusMessage = statusMessage;
        this.eventsJson = eventsJson;
        this.solarJson = solarJson;
        this.clocksJson = clocksJson;
        this.intervalsPerDay = intervalsPerDay;
        this.flash = flash;
        this.inProgram = inProgram;
        this.configuration = configuration;
        this.ownerCode = ownerCode;
        this.ownClock = ownClock;
        this.serial = serial;
    }

    @Override
    public int compareTo(LightEntry other) {
        int diff = Integer.compare(brokerIndex, other.brokerIndex);
        if (diff == 0) diff = groupName.compareToIgnoreCase(other.groupName);
        if (diff == 0) diff = name.compareToIgnoreCase(other.name);
        return diff;
    }
}
