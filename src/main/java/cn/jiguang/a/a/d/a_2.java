package cn.jiguang.a.a.d;

/**
 * One visit: the page (activity class or given name) and the seconds it was shown.
 */
final class a_2 {
    final String name;
    /**
     * Stored as given; nothing here rejects a null name or negative seconds.
     */
    final long seconds;

    a_2(String name, long seconds) {
        this.name = name;
        this.seconds = seconds;
    }
}
