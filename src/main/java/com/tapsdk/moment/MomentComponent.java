package com.tapsdk.moment;

/**
 * The kinds of moment page. type goes to the page as show_type.
 */
public enum MomentComponent {
    COMMON(0),
    MOMENT(1),
    VIDEO(2),
    USER(3),
    SCENE(4);

    public final int type;

    MomentComponent(int type) {
        this.type = type;
    }
}
