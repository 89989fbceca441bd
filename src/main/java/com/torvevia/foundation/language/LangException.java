package com.torvevia.foundation.language;

import com.torvevia.foundation.exception.CheckedException;

/**
 * Each nested type is a separate exception class whose message is the entry of its name in
 * LangExceptionResources.
 */
public class LangException extends CheckedException {
    protected LangException(Object[] args, Throwable cause) {
        super(null, args, cause);
    }

    public static class LanguagesDirectoryNotFoundException extends LangException {
        public LanguagesDirectoryNotFoundException(Throwable cause) {
            super(new String[] {}, cause);
        }
    }
}
