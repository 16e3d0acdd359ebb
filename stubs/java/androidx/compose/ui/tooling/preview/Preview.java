// Stand-in for Compose's androidx.compose.ui.tooling.preview.Preview annotation (ui-tooling-preview,
// not served): marks a composable function for the IDE's preview pane; it has no effect at run time.
package androidx.compose.ui.tooling.preview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE, ElementType.METHOD})
public @interface Preview {

    boolean showBackground() default false;
}
