package com.soldanor.buffer;

// Synthetic marker to distinguish constructor overloads.
class ConstructorTag {}
