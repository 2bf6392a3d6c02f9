/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.nabinbhandari.ui;

class Placeholder {
}
