/*
 * Checks CheckedException, UncheckedException and TestException messages resolved from the
 * TestExceptionResources bundle, with arguments substituted and the error code appended. It covers
 * the per-thread locale that both exception kinds share, and how an error code string is picked
 * from the cause chain. It also checks the detail message that joins the whole chain and that a
 * cause may only be set through the constructor.
 */
package com.torvevia.foundation.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class ExceptionsTest
{
   @Test
   public void messageFromBundleNamedAfterClassWithCodeAndArguments()
   {
      TestException e = new TestException(null, new Object[] {"x"}, null);
      assertEquals("TST-1", e.getErrorId());
      // With no code given, TestException takes TST-1 from its bundle and appends it in
      // parentheses after the localized text.
      assertEquals("Test failed for x. (TST-1)", e.getMessage(Locale.ENGLISH));
      assertEquals("Echec du test pour x. (TST-1)", e.getMessage(Locale.FRENCH));
      assertEquals("TST-1", e.getErrorCodeString());
   }

   @Test
   public void messageFromGivenIdsFollowsThreadLocale()
   {
      UncheckedException e = new UncheckedException(TestException.RESOURCES, "Given", new Object[] {"y"});
      // An exception built from explicit bundle and key ids without a code has no code string and
      // no code appended to its message.
      assertNull(e.getErrorCodeString());
      assertEquals("Given message y.", e.getMessage());
      // The thread locale set through CheckedException also changes UncheckedException messages,
      // so both read one shared per-thread setting.
      CheckedException.setThreadLocale(Locale.FRENCH);
      try
      {
         assertEquals("Message donne y.", e.getMessage());
         assertEquals("Message donne y.", new CheckedException(TestException.RESOURCES, "Given", new Object[] {"y"}).getMessage());
      }
      finally
      {
         // Clearing with null in finally keeps French from leaking into later tests run on this
         // thread.
         UncheckedException.setThreadLocale(null);
      }
   }

   @Test
   public void givenCodeWinsOverBundleCodeWhateverTheDefaultLocale()
   {
      Locale defaultLocale = Locale.getDefault();
      // The default locale is forced to US so the check does not depend on the machine's locale;
      // the old default is restored in finally.
      Locale.setDefault(Locale.US);
      try
      {
         TestException e = new TestException("E42", new Object[] {"x"}, null);
         assertEquals("E42", e.getErrorId());
         assertEquals("Test failed for x. (E42)", e.getMessage(Locale.US));
      }
      finally
      {
         Locale.setDefault(defaultLocale);
      }
   }

   @Test
   public void errorCodeStringTakesFirstCodedIExceptionInCauseChain()
   {
      CheckedException coded = new CheckedException(TestException.RESOURCES, "Given", "E7", new Object[0], null);
      CheckedException uncoded = new CheckedException(TestException.RESOURCES, "Given", new Object[0]);
      // The code string is searched through the cause chain, past the plain RuntimeException, and
      // the coded cause's E7 wins over the outer bundle code.
      assertEquals("E7", new TestException(null, null, new RuntimeException(coded)).getErrorCodeString());
      // When no cause carries a code, the outer exception's own TST-1 is used.
      assertEquals("TST-1", new TestException(null, null, new RuntimeException(uncoded)).getErrorCodeString());
      assertEquals("E7", new UncheckedException(TestException.RESOURCES, "Given", new Object[0], coded).getErrorCodeString());
   }

   @Test
   public void detailMessageRunsOverCauseChainWithForeignCause()
   {
      UncheckedException inner = new UncheckedException(TestException.RESOURCES, "Given", new Object[] {"y"}, new IllegalStateException("boom"));
      TestException outer = new TestException(null, new Object[] {"x"}, inner);
      // Detail messages of each link are joined with single spaces, and the foreign cause adds its
      // bare message "boom".
      assertEquals("Test failed for x. (TST-1) Given message y. boom", outer.getDetailMessage(Locale.ENGLISH));
      assertEquals("Given message y. boom", inner.getDetailMessage());
   }

   @Test
   public void causeCanOnlyBeGivenToConstructor()
   {
      try
      {
         // setCause throws for both kinds; a cause is accepted only through the constructor.
         new TestException(null, null, null).setCause(new Exception());
         fail();
      }
      catch (UnsupportedOperationException expected)
      {
      }
      try
      {
         new UncheckedException(TestException.RESOURCES, "Given", null).setCause(new Exception());
         fail();
      }
      catch (UnsupportedOperationException expected)
      {
      }
   }
}
