package co.tallato.formly.adapter.viewholder;

/**
 * What checks its input: validation shows the errors from enableValidation() on.
 * (Java, so that Kotlin callers may read isValid() also as the property isValid.)
 */
public interface Validatable {

    void enableValidation();

    boolean isValid();
}
