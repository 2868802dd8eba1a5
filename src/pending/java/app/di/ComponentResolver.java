/*
 * Finds a component of the requested class by walking from a holder. A ComponentHolder is cast to
 * that class. A ComponentProvider is asked for its component and the search repeats on the result.
 * Any other object raises IllegalStateException naming its class.
 */
package app.di;

import app.components.ComponentHolder;
import app.components.ComponentProvider;

public final class ComponentResolver {

    public static <C> C resolve(Object componentHolder, Class<C> componentClass) {
        if (componentHolder instanceof ComponentHolder) {
            return componentClass.cast(componentHolder);
        } else if (componentHolder instanceof ComponentProvider) {
            Object parentHolder = ((ComponentProvider)componentHolder).getComponent();
            return resolve(parentHolder, componentClass);
        } else {
            throw new IllegalStateException(String.format("Given component holder %s does not implement %s or %s",
                    componentHolder.getClass(),
                    ComponentHolder.class,
                    ComponentProvider.class));
        }
    }

}
