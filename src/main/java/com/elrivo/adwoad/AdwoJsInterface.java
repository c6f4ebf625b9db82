package com.elrivo.adwoad;

/**
 * Marks the objects that are bound to an ad page as its "adwo" JavaScript object.
 */
interface AdwoJsInterface {
}
