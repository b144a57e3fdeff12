/*
 * Base for every screen test here: each test gets a prepared device and a freshly started book
 * service. Afterwards, pending work is drained first, and then the service stops and shared state
 * resets even if the draining throws.
 */
package com.selnotro.books;

import bookservice.BookService;
import host.AppHost;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the app in its host: a device with its storage mounted and the book service stand-in
 * answering; after the test, the app's threads of the test ended, the service stopped and the
 * app's statics reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BookService service;

    @Before
    public void startHost() throws Exception {
        Steps.begin();
        AppHost.prepareDevice();
        service = BookService.start();
    }

    @After
    public void stopHost() throws InterruptedException {
        try {
            Steps.idle();
        } finally {
            service.stop();
            Steps.reset();
        }
    }

    /** How many times the app called the service's method. */
    protected int calls(String method) {
        // Counts the exact matches of the method name in the service's recorded call list, so it
        // returns zero when the app never made that call.
        return Collections.frequency(service.calls(), method);
    }
}
