/*
 * Converts a URL to and from its string form as a primitive value. Reading parses the decoded
 * string with the URL constructor and rethrows any failure unchanged. Writing requires a non-null
 * URL.
 */
package com.revenuecat.purchases.paywalls;

import descriptors.TypeDescriptor;

import encoding.ValueDecoder;
import encoding.ValueEncoder;

import java.net.URL;

import ktx.Descriptors;

import lang.KotlinSupport;

import serialization.ValueSerializer;

public final class URLSerializer implements ValueSerializer {
   public static final URLSerializer INSTANCE = new URLSerializer();
   private static final TypeDescriptor descriptor = Descriptors.primitive("URL");

   private URLSerializer() {
   }

   @Override
   public TypeDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public URL deserialize(ValueDecoder decoder) {
      KotlinSupport.checkNotNullParameter(decoder, "decoder");
      try {
         // A string the URL constructor rejects raises MalformedURLException here, which the catch
         // passes on as it is.
         return new URL(decoder.readString());
      } catch (Throwable e) {
         // sneakyThrow never returns; the throw keyword only satisfies the compiler's return
         // check, so the original exception object escapes with its own stack trace.
         throw sneakyThrow(e);
      }
   }

   @Override
   public void serialize(ValueEncoder encoder, Object value) {
      serialize(encoder, (URL) value);
   }

   public void serialize(ValueEncoder encoder, URL value) {
      KotlinSupport.checkNotNullParameter(encoder, "encoder");
      // Null is rejected here; OptionalURLSerializer handles absent URLs before they reach this
      // method.
      KotlinSupport.checkNotNullParameter(value, "value");
      String text = value.toString();
      KotlinSupport.checkNotNullExpressionValue(text, "value.toString()");
      encoder.writeString(text);
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so it never fails and the checked exception propagates
      // without a throws clause on the callers.
      throw (T) thrown;
   }
}
