/*
 * Defines a family of unchecked exceptions for failures while reading or writing serialized
 * exceptions. Each nested type sends its own argument array to one protected constructor, which
 * passes those arguments and any cause on to UncheckedException. ExceptionWrapper differs from the
 * rest: it reports the message of the exception it wraps instead of a message of its own.
 */
package com.torvevia.foundation.exception;

import java.util.Locale;

public class SerializationException extends UncheckedException {
    protected SerializationException(Object[] args, Throwable cause) {
        super(null, args, cause, null);
    }

    public static class WrongFormatException extends SerializationException {
        public WrongFormatException() {
            super(new String[] {}, null);
        }
    }

    public static class ParseDocumentException extends SerializationException {
        public ParseDocumentException(Throwable cause) {
            super(new String[] {}, cause);
        }
    }

    public static class DeserializeDateException extends SerializationException {
        public DeserializeDateException() {
            super(new String[] {}, null);
        }
    }

    public static class ExceptionWrapper extends SerializationException {
        public ExceptionWrapper(Throwable cause) {
            // The cause must not be null, because its message and class name are read before the
            // superclass constructor runs. A null cause therefore throws NullPointerException
            // here.
            super(new String[] { cause.getLocalizedMessage(), cause.getClass().getName() }, cause);
        }

        @Override
        public String getMessage(Locale locale) {
            // An IException cause is asked for its message in the requested locale. Any other
            // cause returns its plain getMessage and ignores the locale.
            Throwable t = getCause();
            if (t instanceof IException) {
                IException exception = (IException)t;
                return exception.getMessage(locale);
            }
            return t.getMessage();
        }
    }

    public static class WrongExceptionType extends SerializationException {
        public WrongExceptionType() {
            super(new String[] {}, null);
        }
    }

    public static class ArgumentTypeNotSupported extends SerializationException {
        public ArgumentTypeNotSupported(String type) {
            super(new String[] { type }, null);
        }
    }

    public static class MissingNodeValueException extends SerializationException {
        public MissingNodeValueException(String nodeName) {
            super(new String[] { nodeName }, null);
        }
    }

    public static class MissingNodeAttribute extends SerializationException {
        public MissingNodeAttribute(String attrName, String nodeName) {
            // The argument order, attribute name first and node name second, sets which value
            // fills each position in the message.
            super(new String[] { attrName, nodeName }, null);
        }
    }

    public static class MissingLocale extends SerializationException {
        public MissingLocale() {
            super(new String[] {}, null);
        }
    }

    public static class TooManyNodesException extends SerializationException {
        public TooManyNodesException(String nodeName) {
            super(new String[] { nodeName }, null);
        }
    }

}
