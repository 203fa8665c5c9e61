package com.gartafen.milagro7;

public interface AsyncResponse {
    void processFinish(StringBuilder result, String type);
}
