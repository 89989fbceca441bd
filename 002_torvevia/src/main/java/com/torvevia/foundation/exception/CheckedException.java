package com.torvevia.foundation.exception;

import java.util.Locale;

/**
 * Messages, locales and error codes are all delegated to m_worker. The worker loads every locale's
 * string during construction, so a missing English bundle or key makes the constructor throw
 * MissingResourceException.
 */
public class CheckedException extends Exception implements IException {
    /**
     * Changing this value makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 3463723770006874966L;

    private ExceptionWorker m_worker;

    /**
    * This is used when translating an established exception from the standard java to bobj exception.
    *
    * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
    * @param strID the key to get the error message from the resource bundle.
    * @param args the list of arguments that are used to form the error message in proper locale.
    * @param cause the cause of this exception
    */

    public CheckedException(String resourceID, String strID, String errorCode, Object[] args, Throwable cause)
    {
        super(cause);
        // Passing this lets the worker read the cause just given to super.
        m_worker = new ExceptionWorker(resourceID, strID, null, errorCode, args, this);
    }

    /**
    * This is used when translating an established exception from the standard java to bobj exception.
    *
    * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
    * @param strID the key to get the error message from the resource bundle.
    * @param args the list of arguments that are used to form the error message in proper locale.
    * @param cause the cause of this exception
    * @param exception the original exception if it is different from the cause.
    */

    public CheckedException(String resourceID, String strID, String errorCode, Object[] args, Throwable cause, Throwable exception)
    {
        super(cause);
        // A null exception falls back to this. Otherwise the worker reads exception.getCause(),
        // not cause, for detail messages and error codes.
        if (exception == null)
            exception = this;

        m_worker = new ExceptionWorker(resourceID, strID, null, errorCode, args, exception);
    }
    /**
    * This is used when translating an established exception from the standard java to bobj exception.
    *
    * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
    * @param strID the key to get the error message from the resource bundle.
    * @param args the list of arguments that are used to form the error message in proper locale.
    * @param cause the cause of this exception
    */
    public CheckedException(String resourceID, String strID, Object[] args, Throwable cause)
    {
        super(cause);
        m_worker = new ExceptionWorker(resourceID, strID, null, args, this);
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
    public CheckedException(Throwable exception, String resourceID, String strID, Object[] args, Throwable cause)
    {
        super(cause);
        if (exception == null)
            exception = this;
        m_worker = new ExceptionWorker(resourceID, strID, null, args, exception);
    }

    /**
     * This is used to raise an exception in BO application code
     *
     * @param resourceID the resource bundle path and name. e.g com/torvevia/foundation/exception/FoundationExceptionResources
     * @param strID the key to get the error message from the resource bundle.
     * @param args the list of arguments that are used to form the error message in proper locale.
     */
    public CheckedException(String resourceID, String strID, Object[] args)
    {
        // This constructor sets no cause, so getDetailMessage adds nothing after the message.
        m_worker = new ExceptionWorker(resourceID, strID, null, args, this);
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
    public CheckedException(Throwable exception, String resourceID, String strID, Object[] args)
    {
        if (exception == null)
            exception= this;
        m_worker = new ExceptionWorker(resourceID, strID, null, args, exception);
    }

    /**
     * This is used to raise an exception in BOS code.
     *
     * @param args the list of arguments that are used to form the error message in proper locale.
     * @param cause the cause of this exception
     * @param errorCode The error code associated with this exception
     */
    public CheckedException(Object[] args, Throwable cause, String errorCode) {
        // The null exception is replaced by this in the delegated constructor.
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
    public CheckedException(Throwable exception, Object[] args, Throwable cause, String errorCode) {
        super(cause);

        // the derived class should have a resources bundle and matching keys in the resource file.
        // i.e. if the derived class is com.torvevia.myproduct.MyException, the
        // program will first looks for resource "com/torvevia/myproduct/MyExceptionResources".
        String resourceID = getClass().getName();
        // The bundle and key come from the runtime class. For example, a.b.MyException uses bundle
        // "a/b/MyExceptionResources" and key "a/b/MyException", and a.b.Outer$Inner uses bundle
        // "a/b/OuterResources" and key "Inner".
        resourceID = resourceID.replace('.', '/');

        String strID = null;
        // Only the last '$' splits the name, so a.b.O$I$J uses bundle "a/b/O$IResources" and key
        // "J".
        int i = resourceID.lastIndexOf('$'); // for inner class, the outer class names the bundle and the inner class name is the key
        if (i != -1) {
            strID = resourceID.substring(i + 1);
            resourceID = resourceID.substring(0, i);
        } else {
            strID = resourceID;
        }
        resourceID = resourceID + "Resources";

        if (exception == null)
            exception = this;
        m_worker = new ExceptionWorker(resourceID, strID, null, errorCode, args, exception);
    }


    /**
     * Get the exception code associated with an exception. This code is not unique for all
     * exceptions and can be zero if no code can be associated with this exception.
     * The code is the numeric part of the error code string, including a leading minus sign.
     *
     * @return the associated exception code
     */
     public int getExceptionCode()
     {
         // This may be the code of the deepest coded cause rather than this exception's own code.
         String errorCode = getErrorCodeString();
         if (errorCode == null)
             return 0;

         //
         // detect the starting code digit
         //
         char[] codeChar = errorCode.toCharArray();
         int len = codeChar.length;
         int i = 0;
         // lastChar starts at 0, so a digit at index 0 never picks up a sign.
         char lastChar = 0, ch;
         int digitBeginIndex = -1;
         for (; i < len; i++ )
         {
             ch = codeChar[i];
             if (Character.isDigit(ch))
             {
                 // A '-' directly before the first digit is kept as a sign, even when it only
                 // separates a prefix. "ABC-00005" gives -5, and "-2147219820" gives -2147219820.
                 if (lastChar == '-')
                    digitBeginIndex = i-1;
                 else
                    digitBeginIndex = i;
                 break;
             }
             lastChar = ch;
         }

         //
         // if there is a numeric string in the error code
         //
         if (digitBeginIndex != -1)
         {
             String numberSubString = errorCode.substring(digitBeginIndex);
             // Everything from the first digit to the end is parsed, so any later non-digit, or a
             // value outside the int range, throws NumberFormatException.
             return Integer.parseInt(numberSubString);
         }

         // Also reached when the code has no digit at all, e.g. "ABC".
         return 0;
     }

     /**
      * Not supported; the cause must be passed to the constructor.
      *
      * @param cause the new underlying exception
      */
     public void setCause(Throwable cause)
     {
         // Always throws, so the cause can only be given through a constructor.
         throw new UnsupportedOperationException("Please pass the cause to the constructor"); //$NON-NLS-1$
     }

     /**
      * Returns a detailed message for this exception
      *
      * @return message outputted by this exception
      */
     @Override
     public String getMessage()
     {
         // Uses the locale set for this thread by setThreadLocale, or
         // ExceptionWorker.default_locale if none was set.
         return m_worker.getMessage();
     }

     /**
      * Returns the detail message string of this exception.
      *
      * @param locale specifies the language
      * @return a detailed message for this exception.
      */
      public String getMessage(Locale locale)
      {
          return m_worker.getMessage(locale);
      }


      /**
       * Returns a detailed message for this exception. In addition to the regular message,
       * this will append the message outputted by the underlying exception.
       *
       * @return message outputted by this exception and the underlying exception
       */
      public String getDetailMessage()
      {
          return m_worker.getDetailMessage();
      }

      /**
       * Returns a detailed message for this exception. In addition to the regular message,
       * this will append the message outputted by the underlying exception.
       *
       * @param locale specifies the language
       * @return message outputted by this exception and the underlying exception
       */
      public String getDetailMessage(Locale locale)
      {
          return m_worker.getDetailMessage(locale);
      }

    /**
     * Serialization to a string is not supported.
     *
     * @return always an empty string.
     */
      public String serialize()
      {
          // Always returns "".
          return m_worker.serialize();
      }


     /**
      * Set the thread local for the current exception. This
      * allows a thread to use a separate locale than the
      * default locale.
      *
      * @param locale a valid locale to set for the thread.
      */
     public static void setThreadLocale(Locale locale)
     {
         // The thread locale is shared with UncheckedException and all other exceptions built on
         // ExceptionWorker in this thread. Passing null restores default_locale.
         ExceptionWorker.setThreadLocale(locale);
     }

     /**
      * Get the error code string associated with an exception. This code is not unique for all
      * exceptions and can be null if no code can be associated with this exception.
      * The code of the deepest underlying exception that has one is returned;
      * if none has a code, this exception's own code is returned.
      *
      * @return the associated error code string.
      */
     public String getErrorCodeString()
     {
         return m_worker.getErrorCodeString();
     } // end of method

}
