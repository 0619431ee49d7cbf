package com.elrorio.inet;

public class DefaultService extends BaseService
{
}
