package com.ixvofen.orun;

public final class R$xml {
    /**
     * 2131165184 is 0x7F070000, type 0x07, entry 0, so it cannot clash with string IDs.
     */
    public static final int searchable = 2131165184;
}
