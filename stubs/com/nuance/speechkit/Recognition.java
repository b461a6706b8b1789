// Stand-in for the Nuance SpeechKit (com.nuance.speechkit.Recognition, not served by any registry): recognized text.
package com.nuance.speechkit;

public class Recognition {
    private final String text;

    public Recognition(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
