package config;

import api.Api;

public interface ClientHandle extends Api.Client {
    void release();
}
