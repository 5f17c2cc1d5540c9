// Stand-in for firebase-inappmessaging's clicked-action model, which the registry does not serve: the program reads nothing from it.
package com.google.firebase.inappmessaging.model;

public class Action {
}
