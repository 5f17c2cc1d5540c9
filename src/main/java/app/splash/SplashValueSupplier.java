package app.splash;

public interface SplashValueSupplier {
    Object get();
}
