/*
 * Reads and writes a URL that may be absent, passing present values to URLSerializer through a
 * nullable wrapper. On write, a null URL becomes an empty string rather than an encoded null. On
 * read, text that URL cannot parse comes back as null instead of failing the decode.
 */
package com.revenuecat.purchases.paywalls;

import builtins.SerializerWrappers;

import descriptors.TypeDescriptor;

import encoding.ValueDecoder;
import encoding.ValueEncoder;

import java.net.MalformedURLException;
import java.net.URL;

import ktx.Descriptors;

import lang.KotlinSupport;

import serialization.ValueSerializer;

public final class OptionalURLSerializer implements ValueSerializer {
   public static final OptionalURLSerializer INSTANCE = new OptionalURLSerializer();
   /**
    * Built once from the shared URLSerializer instance; both deserialize and the non-null branch
    * of serialize go through it.
    */
   private static final ValueSerializer delegate = SerializerWrappers.nullable(URLSerializer.INSTANCE);
   private static final TypeDescriptor descriptor;

   private OptionalURLSerializer() {
   }

   @Override
   public TypeDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public URL deserialize(ValueDecoder decoder) {
      KotlinSupport.checkNotNullParameter(decoder, "decoder");
      try {
         // URLSerializer throws MalformedURLException without declaring it; this keeps the catch legal
         if (false) {
            throw (MalformedURLException) null;
         }
         return (URL) delegate.deserialize(decoder);
      } catch (MalformedURLException e) {
         // A malformed value read from the input turns into a missing URL rather than an
         // exception, so one bad field does not abort decoding the enclosing object.
         return null;
      }
   }

   @Override
   public void serialize(ValueEncoder encoder, Object value) {
      serialize(encoder, (URL) value);
   }

   public void serialize(ValueEncoder encoder, URL value) {
      KotlinSupport.checkNotNullParameter(encoder, "encoder");
      if (value == null) {
         // Null is written as an empty string instead of an encoded null, so the wrapper's null
         // path is never used on write.
         encoder.writeString("");
      } else {
         delegate.serialize(encoder, value);
      }

   }

   static {
      // The name "URL?" keeps this descriptor distinct from the "URL" descriptor of the non-null
      // serializer.
      descriptor = Descriptors.primitive("URL?");
   }
}
