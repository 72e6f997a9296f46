/*
 * Callbacks for decoded message fields, one per value kind, each receiving the field number.
 */
package app.catalog;

public interface FieldVisitor {
   void visitLongField(int fieldNum, long value);
   void visitIntField(int fieldNum, int value);
   void visitSkippedLong(int fieldNum, long value);
   void visitBytesField(byte[] data, int fieldNum);
}
