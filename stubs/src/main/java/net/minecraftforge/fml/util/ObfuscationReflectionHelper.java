// Stand-in for the loader (Forge): finds declared methods and fields by name and makes them accessible.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | RuntimeException e) {
            throw new UnableToFindMethodException("Method " + clazz.getName() + "." + methodName
                    + Arrays.toString(parameterTypes) + " not found", e);
        }
    }

    public static Field findField(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | RuntimeException e) {
            throw new UnableToFindFieldException("Field " + clazz.getName() + "." + fieldName + " not found", e);
        }
    }

    public static class UnableToFindMethodException extends RuntimeException {
        public UnableToFindMethodException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class UnableToFindFieldException extends RuntimeException {
        public UnableToFindFieldException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
