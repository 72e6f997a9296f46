/*
 * Reads a two-level result message into one RingBuffer, with kind selecting the level. At kind 0,
 * each field-1 payload becomes an item appended to the target's elements list. A field-2 payload
 * is parsed by a new kind-1 reader that shares the same target. At kind 1, long fields 1, 2 and 4
 * set head, tail and mask, and all other fields and callbacks do nothing.
 */
package app.catalog;

import java.util.ArrayList;
import media.ProtoBuffer;

public final class ResultFieldReader implements FieldVisitor {
   public final int kind;
   public final RingBuffer target;

   public ResultFieldReader(RingBuffer target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   private final void skipIntA(int field, int value) {
   }

   private final void skipIntB(int field, int value) {
   }

   private final void skipLongA(int field, long value) {
   }

   private final void skipLongB(int field, long value) {
   }

   private final void skipBytes(byte[] data, int field) {
   }

   private final void skipLongC(int field, long value) {
   }

   @Override
   public final void visitLongField(int field, long value) {
      switch(this.kind) {
      case 0:
         return;
      default:
         RingBuffer buffer = this.target;
         // Each value is narrowed by an int cast that keeps only the low 32 bits, so a value above
         // Integer.MAX_VALUE wraps to a negative number.
         if (field == 1) {
            buffer.head = (int) value;
         } else if (field == 2) {
            buffer.tail = (int) value;
         } else if (field == 4) {
            buffer.mask = (int) value;
         }
      }
   }

   @Override
   public final void visitIntField(int field, int value) {
      switch(this.kind) {
      case 0:
         return;
      default:
      }
   }

   @Override
   public final void visitSkippedLong(int field, long value) {
      switch(this.kind) {
      case 0:
         return;
      default:
      }
   }

   @Override
   public final void visitBytesField(byte[] data, int field) {
      switch(this.kind) {
      case 0:
         RingBuffer buffer = this.target;
         if (field == 1) {
            ((ArrayList) buffer.elements).add(MessageParser.parseItem(data));
         } else if (field == 2) {
            (new ProtoBuffer(data)).parseFields(new ResultFieldReader(buffer, 1));
         }
      default:
      }
   }
}
