package com.norvotro.core.mvvm;

import com.norvotro.core.common.exttask.Reflection;

import io.reactivex.Observable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements a repository interface annotated with {@link ProxyRepo}: each call goes to the
 * method of the same name and parameters in the annotated implementation (which may be
 * package-private), and the Observable it returns comes back as a not yet started RepoCall.
 */
final class RepoProxy implements InvocationHandler {
    private final BaseRepositoryImpl impl;

    private RepoProxy(BaseRepositoryImpl impl) {
        this.impl = impl;
    }

    static <R extends BaseRepository> R create(Class<R> repository) {
        ProxyRepo proxyRepo = repository.getAnnotation(ProxyRepo.class);
        if (proxyRepo == null) {
            throw new IllegalArgumentException(repository.getName() + " has no @ProxyRepo");
        }
        BaseRepositoryImpl impl;
        try {
            impl = proxyRepo.value().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + proxyRepo.value().getName(), e);
        }
        Object proxy = Proxy.newProxyInstance(repository.getClassLoader(), new Class<?>[]{repository},
                new RepoProxy(impl));
        return repository.cast(proxy);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        try {
            Object observable = new Reflection().invokeMethod(impl, method.getName(), method.getParameterTypes(), args);
            return new RepoCall<>((Observable<?>) observable);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
