/*
 * A single-method interface whose run returns an Object result.
 */
package app.image;

// 结果提供者
public interface ResultSupplier {
    Object run();
}
