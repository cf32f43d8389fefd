package com.tormelin.qianyizaixian.utils;

public class Syste {

    private static Syste syste;
    private static boolean enabled = true;

    public Syste() {

    }

    /**
     * Lazily creates one shared instance; not synchronized.
     */
    public static Syste out() {
        if(syste == null) syste = new Syste();
        return syste;
    }

    /**
     * Static, so it works without calling out() first.
     */
    public static void println(String msg) {
        if(enabled) {
            System.out.println(msg);
        }

    }
}
