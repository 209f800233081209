package com.vmware.supercollider.telemetry.acceptor.aop;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.util.StringUtils;

/**
 * Reads the arguments of an intercepted method by the names of its parameters.
 */
public final class AspectUtils {

    private AspectUtils() {
    }

    /**
     * Returns the argument whose parameter bears the given name, or null when the name is empty or no parameter
     * bears it.
     */
    public static Object findParameterByName(JoinPoint joinPoint, String parameterName) {
        if (!StringUtils.hasLength(parameterName)) {
            return null;
        }
        String[] parameterNames = ((MethodSignature) joinPoint.getSignature()).getParameterNames();
        Object[] args = joinPoint.getArgs();
        for (int index = 0; index < parameterNames.length; index++) {
            if (parameterName.equals(parameterNames[index])) {
                return args[index];
            }
        }
        return null;
    }

    /**
     * Returns the argument of the given name as a String, or null when it is absent or not a String.
     */
    public static String extractStringParameter(JoinPoint joinPoint, String parameterName) {
        return findParameterByName(joinPoint, parameterName) instanceof String value ? value : null;
    }
}
