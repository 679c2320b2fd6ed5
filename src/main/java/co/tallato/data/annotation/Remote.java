package co.tallato.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/** Marks the remote (server) store of a repository. */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Remote {
}
