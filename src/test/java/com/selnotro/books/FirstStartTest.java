package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import bookservice.BookService;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher prepares the database and opens Login on a first start, Home later. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private BookService service;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        service = BookService.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void firstStartOpensLoginThenHome() throws Exception {
        Activity first = AppHost.launch();
        assertEquals(ViewLoginScreen.class, first.getClass());
        assertTrue(first.getDatabasePath("selnotro.sqlite").exists());
        assertTrue(com.selnotro.books.common.CommonUtils.tableExists("Article"));

        Activity later = AppHost.launch();
        assertEquals(ViewHomePage.class, later.getClass());
    }
}
