/*
 * Checks that NDC keeps a separate stack of context messages for each thread, and that a clone can
 * be handed to another thread and inherited there. When logging is disabled the stub provider
 * keeps no context. Each test ends by clearing the stack and restoring the default provider.
 */
package com.torvevia.foundation.logging;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class NDCTest
{
   @After
   public void restoreDefaultProvider() throws Exception
   {
      // The stack belongs to the test thread, so it is removed before the provider is reset.
      NDC.remove();
      LoggerManager.setProvider((String)null);
   }

   @Test
   public void stackIsKeptPerThreadAndCanBeInherited() throws Exception
   {
      NDC.push("a");
      NDC.push("b");
      assertEquals("b", NDC.peek());
      assertEquals(2, NDC.getDepth());
      // Setting the depth to 1 drops "b" and leaves "a" on top.
      NDC.setDepth(1);
      assertEquals("a", NDC.peek());
      final NDC clone = NDC.cloneNDC();
      final String[] seen = new String[2];
      Thread child = new Thread()
      {
         public void run()
         {
            // A new thread starts with an empty context, so peek gives an empty string instead of
            // null.
            seen[0] = NDC.peek();
            // Inheriting the clone gives the child its own copy; its pop leaves the parent's stack
            // intact, as the pop of "a" below shows.
            NDC.inheritNDC(clone);
            seen[1] = NDC.pop();
         }
      };
      child.start();
      child.join();
      assertEquals("", seen[0]);
      assertEquals("a", seen[1]);
      assertEquals("a", NDC.pop());
      NDC.push("c");
      // remove clears the stack completely, even after a new push.
      NDC.remove();
      assertEquals(0, NDC.getDepth());
   }

   @Test
   public void stubProviderKeepsNoContext()
   {
      LoggerManager.disable();
      NDC.push("a");
      // With the stub, pushes are dropped and peek and getDepth report an empty context.
      assertEquals("", NDC.peek());
      assertEquals(0, NDC.getDepth());
   }
}
