package com.torvevia.foundation.exception;

import java.util.HashMap;
import java.util.Locale;

/**
 * Uses the same delegation as CheckedException.
 */
public class UncheckedException extends RuntimeException implements IException {
    /**
     * Changing this value makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -5338394034149256817L;

    private ExceptionWorker m_worker;
        /**
        * This is used when translating an established exception from the standard java to bobj exception.
        *
        * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
        * @param strID the key to get the error message from the resource bundle.
        * @param args the list of arguments that are used to form the error message in proper locale.
        * @param cause the cause of this exception
        */

        public UncheckedException(String resourceID, String strID, String errorCode, Object[] args, Throwable cause)
        {
            super(cause);
            m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), errorCode, args, this, false);
        }

        /**
        * This is used when translating an established exception from the standard java to bobj exception.
        *
        * @param exception the original exception if it is different from the cause.
        * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
        * @param strID the key to get the error message from the resource bundle.
        * @param args the list of arguments that are used to form the error message in proper locale.
        * @param cause the cause of this exception
        */

        public UncheckedException(Throwable exception, String resourceID, String strID, String errorCode, Object[] args, Throwable cause)
        {
            // Unlike CheckedException, this errorCode variant takes the original exception as its
            // first argument. A null exception falls back to this.
            super(cause);
            if (exception == null)
                exception = this;

            m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), errorCode, args, exception, false);
        }
        /**
        * This is used when translating an established exception from the standard java to bobj exception.
        *
        * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
        * @param strID the key to get the error message from the resource bundle.
        * @param args the list of arguments that are used to form the error message in proper locale.
        * @param cause the cause of this exception
        */
        public UncheckedException(String resourceID, String strID, Object[] args, Throwable cause)
        {
            super(cause);
            m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), args, this, false);
        }

        /**
        * This is used when translating an established exception from the standard java to bobj exception.
        *
        * @param exception the original exception if it is different from the cause.
        * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
        * @param strID the key to get the error message from the resource bundle.
        * @param args the list of arguments that are used to form the error message in proper locale.
        * @param cause the cause of this exception
        */
        public UncheckedException(Throwable exception, String resourceID, String strID, Object[] args, Throwable cause)
        {
            super(cause);
            // Otherwise the worker reads exception.getCause(), not cause.
            if (exception == null)
                exception = this;
            m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), args, exception, false);
        }

        /**
         * This is used to raise an exception in BO application code
         *
         * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
         * @param strID the key to get the error message from the resource bundle.
         * @param args the list of arguments that are used to form the error message in proper locale.
         */
        public UncheckedException(String resourceID, String strID, Object[] args)
        {
            // No cause is set here.
            m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), args, this, false);
        }


        /**
         * This is used to raise an exception in BO application code. The exception is the original exception
         * only if it is different from the cause.
         *
         * @param exception the original exception
         * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
         * @param strID the key to get the error message from the resource bundle.
         * @param args the list of arguments that are used to form the error message in proper locale.
         */
        public UncheckedException(Throwable exception, String resourceID, String strID, Object[] args)
        {
            if (exception == null)
                exception= this;
            m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), args, exception, false);
        }

        /**
         * This is used to raise an exception in BOS code.
         *
         * @param args the list of arguments that are used to form the error message in proper locale.
         * @param cause the cause of this exception
         * @param errorCode The error code associated with this exception
         */
        protected UncheckedException(Object[] args, Throwable cause, String errorCode) {
            // Protected, so only subclasses can use the bundle derived from their own class name.
            // The null exception becomes this.
            this(null, args, cause, errorCode);
        }

        /**
         * This is used to raise an exception in BOS code. The exception is the original exception
         * only if it is different from the cause.
         *
         * @param exception the original exception
         * @param args the list of arguments that are used to form the error message in proper locale.
         * @param cause the cause of this exception
         * @param errorCode The error code associated with this exception
         */
        protected UncheckedException(Throwable exception, Object[] args, Throwable cause, String errorCode) {
            super(cause);

            // the derived class should have a resources bundle and matching keys in the resource file.
            // i.e. if the derived class is com.torvevia.myproduct.MyException, the
            // program will first looks for resource "com/torvevia/myproduct/MyExceptionResources".
            String resourceID = getClass().getName();
            // For example, a.b.Outer$Inner gives bundle "a/b/OuterResources" and key "Inner".
            resourceID = resourceID.replace('.', '/');

            String strID = null;
            // Only the last '$' splits, so a.b.O$I$J uses bundle "a/b/O$IResources" and key "J".
            int i = resourceID.lastIndexOf('$'); // for inner class, the outer class names the bundle and the inner class name is the key
            if (i != -1) {
                strID = resourceID.substring(i + 1);
                resourceID = resourceID.substring(0, i);
            } else {
                // Unlike CheckedException, a top-level class uses the key "Unknown". So
                // a.b.MyException needs an "Unknown" entry in "a/b/MyExceptionResources".
                strID = "Unknown";
            }
            resourceID = resourceID + "Resources";

            if (exception == null)
                exception = this;
            m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), errorCode, args, exception, false);
        }

        /**
         * Messages come only from customMsgMap, keyed by Locale; no bundle is consulted.
         */
        protected UncheckedException(Object[] args, Throwable cause, String errorCode, HashMap customMsgMap)
        {
            super(cause);
            m_worker = new ExceptionWorker(errorCode, args, this, customMsgMap, false);
        }

        /**
         * Like the map constructor above, but with no cause.
         */
        protected UncheckedException(Object[] args, String errorCode, HashMap customMsgMap)
        {
            m_worker = new ExceptionWorker(errorCode, args, this, customMsgMap, false);
        }

        /**
         * Not supported; the cause must be passed to the constructor.
         *
         * @param cause the new underlying exception
         */
        public void setCause(Throwable cause)
        {
            // Always throws, so the cause can only be given through a constructor.
            throw new UnsupportedOperationException("Please pass the cause to the constructor");
        }
        @Override
        public String getMessage()
        {
                // Uses the thread locale, or the JVM default if none is set.
                return m_worker.getMessage(ExceptionWorker.getMessageLocale());
        }

        public String getMessage(Locale locale)
        {
            return m_worker.getMessage(locale);
        }

        public String getDetailMessage()
        {
                return m_worker.getDetailMessage(ExceptionWorker.getMessageLocale());
        }

        public String getDetailMessage(Locale locale)
        {
            return m_worker.getDetailMessage(locale);
        }

        public String serialize()
        {
            return m_worker.serialize(ExceptionSerializer.getStackTrace(this));
        }

        public static void setThreadLocale(Locale locale)
        {
                // The thread locale is shared with CheckedException in this thread. Null restores
                // the default.
                ExceptionWorker.setThreadLocale(locale);
        }

        public String getErrorCodeString(){
            // The deepest coded cause wins over this exception's own code.
            return m_worker.getDeeperErrorCode();
        }

        protected ExceptionWorker getWorker()
        {
            return m_worker;
        }
}
