// Stand-in for an anonymous class inside kotlinx-coroutines-core-jvm, which javac cannot name from Java
// source: a ClassValue that caches each class's public constructors.
package kotlinx.coroutines.internal;

public final class ClassValueCtorCache$cache$1 extends ClassValue<Object> {
    @Override
    protected Object computeValue(Class<?> type) {
        return type.getConstructors();
    }
}
